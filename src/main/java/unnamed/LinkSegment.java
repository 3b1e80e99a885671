/*
 * Extends a Link with the node objects at both ends and derives geometry from their positions:
 * length, heading, and which end lies closer to a distance along the link. The constructor throws
 * LocationException when a node's id differs from the link's matching start or end id.
 */
package unnamed;

import com.dorvofen.location.LocationException;

public final class LinkSegment extends Link {
    NodeWithLinks startNode;
    NodeWithLinks endNode;

    public LinkSegment(Link link, NodeWithLinks startNode, NodeWithLinks endNode) throws LocationException {
        super(link);
        if (!startNode.nodeId.equals(getStartNodeId())) {
            throw new LocationException("Inconsistent node id!");
        }
        if (!endNode.nodeId.equals(getEndNodeId())) {
            throw new LocationException("Inconsistent node id!");
        }
        this.startNode = startNode;
        this.endNode = endNode;
    }

    /**
     * True when distance is under half the length; with length 10, 4 is nearer the start, while 5
     * and 7 are nearer the end.
     */
    private boolean isNearerToStart(double distance) {
        if (distance < getLength() - distance)
            return true;
        else
            return false;
    }


    public final NodeWithLinks nodeNearest(double distance) {
        if (isNearerToStart(distance)) {
            return startNode;
        } else {
            return endNode;
        }
    }

    /**
     * Measured from the nearer end: with length 10, 4 gives 4 and 7 gives 3.
     */
    public final double distanceAlong(double distance) {
        if (isNearerToStart(distance)) {
            return distance;
        } else {
            return getLength() - distance;
        }
    }

    public final FloorPoint getStartPoint() {
        return startNode.position;
    }

    public final FloorPoint getEndPoint() {
        return endNode.position;
    }

    public final double getLength() {
        return startNode.position.distanceTo(endNode.position);
    }

    /**
     * Radians from the x axis via atan2, in (-π, π]; start (0,0) to end (0,1) gives π/2.
     */
    public final double getHeading() {
        Point2D start = startNode.position.toPoint2D();
        Point2D end = endNode.position.toPoint2D();
        double dx = end.getX() - start.getX();
        return Math.atan2(end.getY() - start.getY(), dx);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Link: ");
        sb.append("[");
        sb.append("core=").append(super.toString());
        sb.append(", ");
        sb.append("distance = ").append(getLength());
        sb.append(", ");
        sb.append("heading = ").append(getHeading());
        sb.append("]");
        return sb.toString();
    }

}
