package unnamed;

/**
 * Class that represents a vector in a flat 2D environment. It has only absolute
 * coordinates, but offers transformations functions (scaling, rotation)
 * 
 * 
 */
public class Point2D {

	/**
	 * Mutable: scale and rotate change these fields in place and return this, so every holder of
	 * the same instance sees the change.
	 */
	protected double x, y;

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public Point2D(Point2D other) {
		this(other.getX(), other.getY());
	}

	/**
	 * Scaling (multiplication of vector onto itself)
	 * 
	 * @param factor
	 */
	public final Point2D scale(double factor) {
		x *= factor;
		y *= factor;

		return this;
	}

	/**
	 * Rotation around origin
	 * 
	 * @param angle
	 */
	public final Point2D rotate(double angle) {
		// Keep the old x, because the y formula still needs it after x is overwritten. The angle
		// is in radians; (1,0) rotated by pi/2 gives about (0,1).
		double ox = x;
		x = ox * Math.cos(angle) - Math.sin(angle) * y;
		y = ox * Math.sin(angle) + y * Math.cos(angle);
		return this;
	}

	/**
	 * Calculate distance to another Point2D
	 * 
	 * @param other
	 * @return euclidean distance to another point
	 */
	public double distanceTo(Point2D other) {
		double dx = other.getX() - getX();
		double dy = other.getY() - getY();

		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Does not consider floor number.
	 */
	public String toString() {
		return "SLPoint2D [x=" + x + ", y=" + y + "]";
	}

	/**
	 * Hash and equality use the raw double bits, so 0.0 and -0.0 differ and NaN equals NaN.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(x);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a Point2D never equals a FloorPoint with the same coordinates.
		if (getClass() != obj.getClass())
			return false;
		Point2D other = (Point2D) obj;
		if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x))
			return false;
		if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y))
			return false;
		return true;
	}
}
