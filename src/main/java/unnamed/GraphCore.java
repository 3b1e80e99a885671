/*
 * Holds a network as two maps: nodes by NodeId and links by LinkId. A graph is built empty, from
 * JSON through parse, or as a subgraph of chosen links. Links refer to nodes through startNodeId
 * and endNodeId, which subgraph uses to pull in each link's two endpoint nodes. Equality and
 * hashing compare both maps. The private constructor stores the maps it is given as they are, so a
 * subgraph holds the same Link and NodeCore objects as its source graph.
 */
package unnamed;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Stores all static network topology data.
 * 
 * 
 */
public final class GraphCore {

	/**
	 * Nodes belonging to network, mapped from its ID
	 */
	Map<NodeId, NodeCore> nodeCores;

	/**
	 * Links belonging to network, mapped from its ID
	 */
	Map<LinkId, Link> linkCores;
	
	public GraphCore() {
		this.nodeCores = new HashMap<NodeId, NodeCore>();
		this.linkCores = new HashMap<LinkId, Link>();
	}

	private GraphCore(Map<NodeId, NodeCore> nodeCores,
			Map<LinkId, Link> linkCores) {
		this.nodeCores = nodeCores;
		this.linkCores = linkCores;
	}

	/**
	 * Returns a graph consisting of the given links (and implied nodes).
	 * 
	 * @param linkIds
	 * @return
	 */
	public final GraphCore subgraph(Set<LinkId> linkIds) {
		// Every id in linkIds must be a key of linkCores. Otherwise get returns null and reading
		// startNodeId throws. A node shared by several links is stored once, because its key
		// repeats. Example: links 1 (A to B) and 2 (B to C) give nodes A, B and C.
		Map<NodeId, NodeCore> subNodeCores = new HashMap<NodeId, NodeCore>();
		Map<LinkId, Link> subLinkCores = new HashMap<LinkId, Link>();

		for (LinkId linkId : linkIds) {
			Link linkCore = linkCores.get(linkId);

			subLinkCores.put(linkId, linkCore);
			subNodeCores.put(linkCore.startNodeId,
					nodeCores.get(linkCore.startNodeId));
			subNodeCores.put(linkCore.endNodeId,
					nodeCores.get(linkCore.endNodeId));
		}

		return new GraphCore(subNodeCores, subLinkCores);
	}

	@Override
	public final String toString() {
		return "NetworkGraphCore [nodeCores=" + nodeCores + ", linkCores="
				+ linkCores + "]";
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((linkCores == null) ? 0 : linkCores.hashCode());
		result = prime * result
				+ ((nodeCores == null) ? 0 : nodeCores.hashCode());
		return result;
	}

	@Override
	public final boolean equals(java.lang.Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		GraphCore otherGraph = (GraphCore) other;
		if (linkCores == null) {
			if (otherGraph.linkCores != null) {
				return false;
			}
		} else if (!linkCores.equals(otherGraph.linkCores)) {
			return false;
		}
		if (nodeCores == null) {
			if (otherGraph.nodeCores != null) {
				return false;
			}
		} else if (!nodeCores.equals(otherGraph.nodeCores)) {
			return false;
		}
		return true;
	}

	public static GraphCore parse(JsonReader reader) throws ParseException,
			IOException {
		Map<NodeId, NodeCore> nodeCores = null;
		Map<LinkId, Link> linkCores = null;

		int iterations = 0;
		// Reads the fields of one JSON object up to its END_OBJECT. "nodes" and "links" must be
		// arrays, and each element is parsed by NodeCore.parse or Link.parse. Any other field is
		// skipped whole. The 1001st field stops parsing with a ParseException.
		while (reader.nextToken() != JsonToken.END_OBJECT) {
			if (iterations++ >= 1000) {
				throw new ParseException(
						"Hit the iteration threshold, parsing failed.");
			}
			String name = reader.getCurrentName();
			reader.nextToken();
			if ("nodes".equals(name)) {
				nodeCores = new HashMap<NodeId, NodeCore>();
				while (reader.nextToken() != JsonToken.END_ARRAY) {
					NodeCore node = NodeCore.parse(reader);
					// If two elements share an id, the later one replaces the earlier.
					nodeCores.put(node.nodeId, node);
				}
			} else if ("links".equals(name)) {
				linkCores = new HashMap<LinkId, Link>();
				while (reader.nextToken() != JsonToken.END_ARRAY) {
					Link link = Link.parse(reader);
					linkCores.put(link.getLinkId(), link);
				}
			} else {
				if (null != reader.getCurrentToken()) {
					reader.skipChildren();
				}
			}
		}

		// Both arrays are required, but an empty array is accepted and gives an empty map.
		if (null == nodeCores) {
			throw new MissingFieldException("nodeCores object is missing");
		}

		if (null == linkCores) {
			throw new MissingFieldException("linkCores field is missing");
		}

		return new GraphCore(nodeCores, linkCores);
	}

}
