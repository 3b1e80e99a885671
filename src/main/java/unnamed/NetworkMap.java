package unnamed;

import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.LocationException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Extension of {@code NetworkGraph} which incorporates further information
 * of a route. These are: <br>
 * * {@code MapInfo}<br>
 * * {@code GeoReference}<br>
 * * {@code SubMapCore}
 * 
 * 
 */
public class NetworkMap extends NetworkGraph {

	/**
	 * The instance is fetched once per map; its floor-transition flag is read again on every
	 * getNodeLinks call.
	 */
	private PositionConfig settings = PositionConfig.getInstance();

	protected SubMapCore route;
	protected MapInfo mapInfo;
	protected GeoReference geoRef;
	protected List<FloorMapInfo> floorNumbers;

	public NetworkMap(SubMapCore route,
			MapInfo mapInfo, GeoReference geoRef, GraphCore graphCore)
			throws LocationException {
		super(graphCore);

		this.route = route;
		this.mapInfo = mapInfo;
		this.geoRef = geoRef;
	
		// Collect the sorted floor numbers of all nodes
		{
			// The TreeSet drops duplicate floors and needs FloorMapInfo to be comparable. The
			// resulting ascending order is what shiftFloor indexes into.
			Set<FloorMapInfo> floorNrsUnsorted = new TreeSet<FloorMapInfo>();
			for (NodeId nodeId : nodes.keySet()) {
				NodeWithLinks node = nodes.get(nodeId);
				FloorPoint position = node.position;
				floorNrsUnsorted.add(position.floor);
			}

			List<FloorMapInfo> floorNrsSorted = new ArrayList<FloorMapInfo>(
					floorNrsUnsorted);
			Collections.sort(floorNrsSorted);
			this.floorNumbers = floorNrsSorted;
		}
	}
	
	public final boolean isSubpath() {
		// route must be non-null.
		return route.getPathType().equals(PathType.SUBPATH);
	}
	
	public final MapInfo getMapInfo() {
		return mapInfo;
	}

	public final GeoReference getGeoRef() {
		return geoRef;
	}

	
	
	public final SubMapCore getRoute() {
		return route;
	}

	

	/**
	 * Maps link to floors nrs (start node floor, then end node floor)
	 * 
	 * @param linkId
	 * @return
	 */
	public final List<FloorMapInfo> getLinkFloors(LinkId linkId) {
		// Always two entries, start floor first; they are equal when the link stays on one floor.
		List<FloorMapInfo> floors = new ArrayList<FloorMapInfo>();
		LinkSegment link = links.get(linkId);

		NodeWithLinks startNode = link.startNode;
		floors.add(startNode.position.floor);

		NodeWithLinks endNode = link.endNode;
		floors.add(endNode.position.floor);

		return floors;
	}
	
	public final Set<LinkSegment> getNodeLinks(NodeId nodeId) {
		NodeWithLinks node = nodes.get(nodeId);
		Set<LinkSegment> nodeLinks = node.links;

		// Check support for floor transitions
		if (settings.allowNetworkMapBasedFloorTransitions) {
			// Returns the node's own set, not a copy. Otherwise a new set is built that leaves out
			// floor-crossing links.
			return nodeLinks;
		}

		Set<LinkSegment> nodeLinksRestricted = new TreeSet<LinkSegment>();
		for (LinkSegment link : nodeLinks) {
			if (!crossesFloors(link)) {
				nodeLinksRestricted.add(link);
			}
		}

		return nodeLinksRestricted;
	}
	
	/**
	 * Returns all links connected to start and end node
	 * 
	 * @param linkId
	 * @return
	 */
	public final Set<LinkId> getAdjacentLinks(LinkId linkId) {
		LinkSegment link = links.get(linkId);

		// The TreeSet merges ids reachable from both ends and keeps them in LinkId order.
		Set<LinkId> adjacentLinks = new TreeSet<LinkId>();
		adjacentLinks.addAll(link.startNode.getLinkIds());
		adjacentLinks.addAll(link.endNode.getLinkIds());

		return adjacentLinks;
	}
	
	@Override
	public final LinkSegment getLink(LinkId linkId) {
		return links.get(linkId);
	}

	/**
	 * Converts from network position with link+distance coordinates to a point
	 * with floor information and the heading of the link.
	 * 
	 * @param position
	 * @return
	 */
	public final HeadingMapPos toLocation(NetPos position) {
		FloorPoint point = this.toPoint(position);
		LinkSegment link = links.get(position.linkId);

		return new HeadingMapPos(point, link.getHeading());
	}

	/**
	 * Converts from network position with link+distance coordinates to 2d point
	 * with floor information.
	 * 
	 * @param position
	 * @return
	 */
	public final FloorPoint toPoint(NetPos position) {
		LinkSegment link = links.get(position.linkId);
		FloorPoint startPoint = link.getStartPoint();
		FloorPoint endPoint = link.getEndPoint();
		// The fraction is 0 at the start node and 1 at the end. Distance 3 on a length-12 link
		// gives 0.25, so (0,0)→(8,4) yields (2,1). Below 0.5 the point takes the start floor; from
		// 0.5 on it takes the end floor. Out-of-range distances extrapolate past the nodes.
		double fraction = position.distance / link.getLength();

		// Resolve point and extract new floor
		FloorPoint point = new FloorPoint(startPoint.getX()
				+ (endPoint.getX() - startPoint.getX()) * fraction,
				startPoint.getY() + (endPoint.getY() - startPoint.getY())
						* fraction,

				fraction < 0.5 ? startPoint.floor : endPoint.floor);

		return point;
	}

	/**
	 * Checks whether the start and end nodes of the given link are on
	 * different floors.
	 * 
	 * @param linkSegment
	 * @return
	 */
	public static boolean crossesFloors(LinkSegment linkSegment) {
		NodeCore startNode = linkSegment.startNode;
		NodeCore endNode = linkSegment.endNode;

		return !startNode.position.floor.equals(endNode.position.floor);
	}
	
	/**
	 * Returns the node beyond which the position lies past its link's end,
	 * or null if the position lies on the link.
	 * 
	 * @param netPos
	 * @return
	 */
	public final NodeId getBoundaryNode(NetPos netPos) {
		LinkSegment link = links.get(netPos.linkId);

		// A negative distance lies past the start node, and a distance above the length lies past
		// the end node. Exactly 0 or exactly the length is on the link and gives null.
		if (netPos.distance < 0) {
			return link.getStartNodeId();
		} else if (netPos.distance > link.getLength()) {
			return link.getEndNodeId();
		} else {
			return null;
		}
	}

	/**
	 * Convert given position to same logical position on new link
	 * 
	 * @param netPos
	 * @param newLinkId
	 * @return
	 */
	public final NetPos relocate(NetPos netPos, LinkId newLinkId) {
		// Mutates and returns the given NetPos. Only overshooting distances are remapped; an
		// in-range distance, or one whose node the new link lacks, is kept as is.
		LinkSegment oldLink = links.get(netPos.linkId);
		LinkSegment newLink = links.get(newLinkId);

		// New link is completely flipped if both links are connected at same
		// node and position was at this node
		if (netPos.distance < 0) {
			// Example: distance -3 gives 3 if the new link starts at the old start node, or 8-3=5
			// if a length-8 new link ends there.
			if (newLink.getStartNodeId().equals(oldLink.getStartNodeId())) {
				netPos.distance = -netPos.distance;
			} else if (newLink.getEndNodeId().equals(oldLink.getStartNodeId())) {
				netPos.distance = newLink.getLength() + netPos.distance;
			}
		}

		else if (netPos.distance > oldLink.getLength()) {
			// Example: old length 10, distance 12 gives 2 on a link starting at the old end, or
			// 8-2=6 on a length-8 link ending there.
			if (newLink.getStartNodeId().equals(oldLink.getEndNodeId())) {
				netPos.distance = netPos.distance - oldLink.getLength();
			} else if (newLink.getEndNodeId().equals(oldLink.getEndNodeId())) {
				netPos.distance = newLink.getLength()
						- (netPos.distance - oldLink.getLength());
			}
		}

		netPos.linkId = newLinkId;
		return netPos;
	}

	/**
	 * Converts a point on a floor with specified floor nr. to a network
	 * position on one of the lines (takes closest one).
	 * 
	 * @param floorPos
	 * @return
	 * @throws LocationException
	 */
	public final NetPos projectPoint(FloorPoint floorPos)
			throws LocationException {
		// The floor must be one of floorNumbers, else LocationException.
		if (!hasFloor(floorPos.floor)) {
			throw new LocationException("Invalid floor number: "
					+ floorPos.floor);
		}

		LinkId nearestLinkId = null;
		Double nearestDistance = null;
		Double nearestDistanceAlong = null;
		// iterate over the links and find nearby links
		for (LinkId linkId : links.keySet()) {
			LinkSegment link = links.get(linkId);

			// check if link and point are on same floor
			if (!link.startNode.position.floor.equals(floorPos.floor)
					|| !link.endNode.position.floor.equals(floorPos.floor)) {
				// Candidates must have both ends on the point's floor, so floor-crossing links are
				// never chosen.
				continue;
			}

			// Uses parametric line equation
			Point2D d = new Point2D(link.getEndPoint().getX()
					- link.getStartPoint().getX(), link.getEndPoint().getY()
					- link.getStartPoint().getY());
			Point2D f = new Point2D(floorPos.getX()
					- link.getStartPoint().getX(), floorPos.getY()
					- link.getStartPoint().getY());
			// Projection parameter t along the link: 0 at start, 1 at end. For link (0,0)-(10,0)
			// and point (4,3), t=0.4, distance 3 and distanceAlong 4.
			double projectedFraction = (f.getX() * d.getX() + f.getY() * d.getY())
					/ (Math.pow(d.getX(), 2) + Math.pow(d.getY(), 2));

			// Check if lot is before start of the line
			double distance;
			double distanceAlong;
			// Clamped to the start node: distance is measured to that node and distanceAlong is 0.
			if (projectedFraction < 0) {
				distance = Math.sqrt(Math.pow(f.getX(), 2) + Math.pow(f.getY(), 2));
				distanceAlong = 0;
			}

			// Check if lot is past end of the line
			else if (projectedFraction > 1) {
				Point2D g = new Point2D(floorPos.getX()
						- link.getEndPoint().getX(), floorPos.getY()
						- link.getEndPoint().getY());
				distance = Math.sqrt(Math.pow(g.getX(), 2) + Math.pow(g.getY(), 2));
				distanceAlong = link.getLength();
			}

			// Lot between or on start and end of the line
			else {
				Point2D projectedPoint = new Point2D(projectedFraction
						* d.getX(), projectedFraction * d.getY());
				Point2D posToLink = new Point2D(f.getX() - projectedPoint.getX(),
						f.getY() - projectedPoint.getY());
				distance = Math.sqrt(Math.pow(posToLink.getX(), 2) + Math.pow(posToLink.getY(), 2));
				distanceAlong = Math.sqrt(Math.pow(projectedPoint.getX(), 2)
						+ Math.pow(projectedPoint.getY(), 2));
			}

			// check if new minimum is reached
			if (nearestDistance == null || distance < nearestDistance) {
				// Strict less-than, so on a tie the link met first in keySet order wins.
				nearestLinkId = linkId;
				nearestDistance = distance;
				nearestDistanceAlong = distanceAlong;
			}
		}

		// if no link has been found
		if (nearestLinkId == null) {
			// No link has both ends on this floor.
			throw new LocationException("Conversion error!");
		} else {
			return new NetPos(nearestLinkId, nearestDistanceAlong);
		}
	}

	/**
	 * Checks if location is within reach of a node and ends at a node with
	 * only one connected link
	 */
	public final boolean isDeadEnd(NetPos netPos) {
		LinkSegment linkSegment = links.get(netPos.linkId);

		// discard if position is not within reach of node
		double neighbourhood = 0.5;
		// A dead end needs the position within 0.5 of a node and that node to have exactly one
		// link.
		if (linkSegment.distanceAlong(netPos.distance) > neighbourhood) {
			return false;
		}

		// check if there is only one link from the associated node
		if (linkSegment.nodeNearest(netPos.distance).links.size() == 1) {
			return true;
		} else {
			return false;
		}
	}

	public final double getRelativeLinkOrientation(LinkId linkId) {
		// get heading h of current link
		LinkSegment link = links.get(linkId);
		// Plain difference with no wrap-around: orientation 10 and heading 350 give -340.
		double h = link.getHeading();

		// deviation of the network orientation from the link heading
		return geoRef.networkOrientation - h;
	}

	/**
	 * Returns the live internal maps, so changes made through them alter this map.
	 */
	public final Map<NodeId, NodeWithLinks> getNodes() {
		return nodes;
	}

	public final Map<LinkId, LinkSegment> getLinks() {
		return links;
	}
	
	public final LinkId getFirstLinkId() {
		// First id in the key set's iteration order; throws IndexOutOfBoundsException when there
		// are no links.
		return new ArrayList<LinkId>(links.keySet()).get(0);
	}

	public final List<FloorMapInfo> getFloorNumbers() {
		return floorNumbers;
	}

	public final boolean isMultiFloor() {
		return floorNumbers.size() > 1;
	}

	public final boolean hasFloor(FloorMapInfo floorNr) {
		return this.floorNumbers.contains(floorNr);
	}

	/**
	 * Moves by index in the sorted floor list, clamped at both ends; an unknown floor gives null.
	 * With [F0,F1,F2], F1 shifted +5 gives F2 and -5 gives F0.
	 */
	public final FloorMapInfo shiftFloor(FloorMapInfo floorNr, int shift) {
		if (!hasFloor(floorNr)) {
			return null;
		}
		if (shift == 0) {
			return floorNr;
		}

		int nrI = this.floorNumbers.indexOf(floorNr);

		// Clip from low end
		nrI = Math.max(0, nrI + shift);
		// Clip from high end
		nrI = Math.min(this.floorNumbers.size() - 1, nrI);

		return this.floorNumbers.get(nrI);
	}

	/**
	 * Checks if both ends of given line are on given floor nr.
	 * 
	 * @param linkId
	 * @param floorNr
	 * @return
	 */
	public final boolean linkOnFloor(LinkId linkId, FloorMapInfo floorNr) {
		// Both ends must match, so a floor-crossing link is on neither floor.
		FloorMapInfo startFloorNr = links.get(linkId).startNode.position.floor;
		FloorMapInfo endFloorNr = links.get(linkId).endNode.position.floor;

		return startFloorNr.equals(floorNr) && endFloorNr.equals(floorNr);
	}

	@Override
	public String toString() {
		return "NetworkMap [floorNumbers=" + floorNumbers + ", geoRef=" + geoRef
				+ ", mapInfo=" + mapInfo + ", nodes=" + nodes + ", links="
				+ links + "]";
	}

	
}
