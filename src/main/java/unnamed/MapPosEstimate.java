/*
 * A final heading position that also carries a position standard deviation. Its toString, hashCode
 * and equals extend the HeadingMapPos versions, and posStdDev is compared by its bit pattern just
 * as the heading is.
 */
package unnamed;

import com.dorvofen.location.FloorMapInfo;

/** Describes a heading map position estimate. */
public final class MapPosEstimate extends HeadingMapPos {
    double posStdDev;

    /**
     * The heading, position and floor come from the copy constructor of HeadingMapPos, so only the
     * deviation is set here.
     */
    public MapPosEstimate(HeadingMapPos pos, double posStdDev) {
        super(pos);
        this.posStdDev = posStdDev;
    }

    public MapPosEstimate(double x, double y, FloorMapInfo floor, double heading, double posStdDev) {
        super(x, y, floor, heading);
        this.posStdDev = posStdDev;
    }

    @Override
    public final String toString() {
        return "MapPosEst: " + super.toString() + ", posStdDev=" + posStdDev;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(posStdDev);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        MapPosEstimate other = (MapPosEstimate) obj;
        if (Double.doubleToLongBits(posStdDev) != Double.doubleToLongBits(other.posStdDev))
            return false;
        return true;
    }
}
