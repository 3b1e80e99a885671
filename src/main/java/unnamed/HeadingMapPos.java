/*
 * Adds a heading to a floor point; each constructor copies the position through the FloorPoint
 * constructor and then sets the heading. Hashing and equality build on the FloorPoint versions and
 * add the heading, compared by its bit pattern, so two NaN headings count as equal while 0.0 and
 * -0.0 do not.
 */
package unnamed;

import com.dorvofen.location.FloorMapInfo;

/** Describes a map position on a floor (including the heading). */
public class HeadingMapPos extends FloorPoint {
    double heading;

    public HeadingMapPos(HeadingMapPos pos) {
        super(pos);
        this.heading = pos.heading;
    }

    public HeadingMapPos(FloorPoint pos, double heading) {
        super(pos);
        this.heading = heading;
    }

    public HeadingMapPos(double x, double y, FloorMapInfo floor, double heading) {
        super(x, y, floor);
        this.heading = heading;
    }

    public String toString() {
        return "MapPos: " + super.toString() + ", heading=" + heading;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(heading);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // An exact class match is required, so a MapPosEstimate never equals a plain
        // HeadingMapPos, even with the same position and heading.
        if (getClass() != obj.getClass())
            return false;
        HeadingMapPos other = (HeadingMapPos) obj;
        if (Double.doubleToLongBits(heading) != Double.doubleToLongBits(other.heading))
            return false;
        return true;
    }
}
