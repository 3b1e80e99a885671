package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Extension to {@code NodeCore} reflecting typical network view where links hang
 * from an associated node.
 * 
 */
public final class NodeWithLinks extends NodeCore {

	/**
	 * Links connected to this node.
	 */
	Set<LinkSegment> links;
	
	/**
	 * Construct node with links out of node without any links (yet)
	 * @param node
	 */
	public NodeWithLinks(NodeCore node) {
		// Starts with no links. The TreeSet keeps them ordered and needs LinkSegment to be
		// comparable; segments that compare equal are stored once.
		super(node);
		this.links = new TreeSet<LinkSegment>();
	}

	/**
	 * Getter of contained links' Ids.
	 * 
	 * @return
	 */
	public final Set<LinkId> getLinkIds() {
		// A new set on each call, so changing it leaves links untouched.
		Set<LinkId> linkIds = new TreeSet<LinkId>();
		for (LinkSegment link : links) {
			linkIds.add(link.getLinkId());
		}
		return linkIds;
	}
	
	@Override
	public final String toString() {
		List<LinkId> list = new ArrayList<LinkId>();
		for (LinkSegment link : links) {
			list.add(link.linkId);
		}
		return "Node [core=" + super.toString() +", linkIds=" + list +"]";
	}
}
