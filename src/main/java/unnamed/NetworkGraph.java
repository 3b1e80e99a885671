/*
 * Builds lookup maps from a GraphCore: nodes keyed by id first, then link segments keyed by id,
 * each added to the link collections of both its end nodes. Nodes must exist before links because
 * each segment looks up its end nodes. An entry whose key differs from its element's own id throws
 * LocationException.
 */
package unnamed;

import com.dorvofen.location.LocationException;
import java.util.HashMap;
import java.util.Map;

public class NetworkGraph {
	protected Map<NodeId, NodeWithLinks> nodes;
	protected Map<LinkId, LinkSegment> links;

	public NetworkGraph(GraphCore core) throws LocationException {
		build(core);
	}

	private void build(GraphCore core) throws LocationException {
		nodes = new HashMap<NodeId, NodeWithLinks>();
		for (NodeId id : core.nodeCores.keySet()) {
            final NodeCore node = core.nodeCores.get(id);
            if (!id.equals(node.nodeId)) {
                throw new LocationException("Node error!");
            } else {
            	NodeWithLinks newNode = new NodeWithLinks(node);
            	nodes.put(id, newNode);
            }
            
        }

		links = new HashMap<LinkId, LinkSegment>();
		for (LinkId id : core.linkCores.keySet()) {
            final Link link = core.linkCores.get(id);
            if (!id.equals(link.getLinkId())) {
                throw new LocationException("Link error!");
            } else {
            	// A link whose end node id is absent from the nodes leaves that node null, and the
            	// node lookup below throws NullPointerException.
            	NodeWithLinks startNode = nodes.get(link.getStartNodeId());
            	NodeWithLinks endNode = nodes.get(link.getEndNodeId());
            	
            	LinkSegment segment = new LinkSegment(link,  startNode, endNode);
            	links.put(id, segment);
            	// A link whose start and end are the same node is added to that node's collection
            	// twice.
            	nodes.get(startNode.nodeId).links.add(segment);
            	nodes.get(endNode.nodeId).links.add(segment);
            }
        }   
	}

	/**
	 * Returns null for an id that no link has, as HashMap.get does.
	 */
	public LinkSegment getLink(LinkId linkId) {
		return links.get(linkId);
	}

	@Override
	public String toString() {
		return "NetworkGraph [nodes=" + nodes + ", links=" + links + "]";
	}

}
