/*
 * Pairs a 2D point with a floor and reads one from a JSON object in which x, y and floorNr are all
 * required. Equality and hashing extend those of Point2D with the floor. Distance ignores the
 * floor by going through a plain Point2D copy. parse expects the reader to sit inside the object,
 * and it consumes tokens up to that object's closing END_OBJECT.
 */
package unnamed;

import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import java.io.IOException;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Wrapper around point to add floor information.
 * 
 * 
 */
public class FloorPoint extends Point2D {

	FloorMapInfo floor;

	public FloorPoint(double x, double y, FloorMapInfo floor) {
		super(x, y);
		this.floor = floor;
	}

	@Override
	public final double getX() {
		return x;
	}

	@Override
	public final double getY() {
		return y;
	}
	
	public FloorPoint(FloorPoint other) {
		super(other.x, other.y);
		this.floor = other.floor;
	}
	
	public FloorPoint(Point2D point, FloorMapInfo floor) {
		super(point);
		this.floor = floor;
	}
	
	/**
	 * Drops the floor, so Point2D operations such as distanceTo see only x and y.
	 */
	public final Point2D toPoint2D() {
		return new Point2D(x, y);
	}
	
	/**
	 * Calculates the distance to other point 
	 * 
	 * @param other
	 * @return
	 */
	public final double distanceTo(Point2D other) {
		return toPoint2D().distanceTo(other);
	}

	@Override
	public String toString() {
		return "SLPoint3D: x=" + x + ", y=" + y + ", floorNr=" + floor.floorNumber;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((floor == null) ? 0 : floor.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Two points with equal x and y but different floors end up unequal through the floor
		// comparison below.
		if (getClass() != obj.getClass())
			return false;
		FloorPoint other = (FloorPoint) obj;
		if (floor == null) {
			if (other.floor != null)
				return false;
		} else if (!floor.equals(other.floor))
			return false;
		return true;
	}
	
	public static FloorPoint parse(JsonReader reader) throws ParseException,
			IOException {
		Double x = null;
		Double y = null;
		FloorMapInfo floorNr = null;

		// iteration threshold in order to avoid infinite loop
		int iterations = 0;
		// Each step reads a field name and then moves to its value. Unknown fields are skipped
		// whole with skipChildren, so nested objects or arrays do not derail the loop. Up to 1000
		// fields pass, and the 1001st raises a ParseException.
		while (reader.nextToken() != JsonToken.END_OBJECT) {
			if (iterations++ >= 1000) {
				throw new ParseException(
						"Hit the iteration threshold, parsing failed.");
			}
			String name = reader.getCurrentName();
			reader.nextToken();
			if ("floorNr".equals(name)) {
				// floorNr is read as an integer and wrapped in a FloorMapInfo.
				floorNr = new FloorMapInfo(reader.getIntValue());
			} else if ("x".equals(name)) {
				x = reader.getDoubleValue();
			} else if ("y".equals(name)) {
				y = reader.getDoubleValue();
			} else {
				if (null != reader.getCurrentToken()) {
					reader.skipChildren();
				}
			}
		}

		// The checks run in the order x, y, floorNr, so the first missing field is the one named
		// in the exception.
		if (null == x) {
			throw new MissingFieldException("x object is missing");
		}

		if (null == y) {
			throw new MissingFieldException("y field is missing");
		}

		if (null == floorNr) {
			throw new MissingFieldException("floorNr field is missing");
		}		
		
		return new FloorPoint(x,y,floorNr);
	}

}
