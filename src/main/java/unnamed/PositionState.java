package unnamed;

/**
 * Holds the current position estimate that new estimates are interpolated with.
 */
public final class PositionState {
	MapPosEstimate current = null;
	PositionConfig settings = PositionConfig.getInstance();
	int count = 0;

	/**
	 * Interpolates a new MapPosEstimate (position) with the current estimate.
	 *
	 * @param next   Position estimate to interpolate with.
	 * @param factor Factor of interpolation.
	 * @return New interpolated position estimate.
	 */
	final MapPosEstimate interpolate(MapPosEstimate next, double factor) {
		// Linear blend: factor 0 keeps current and factor 1 takes next. Example: x 10 and 20 with
		// factor 0.25 give 12.5. Floor and heading come from next. current must be set before
		// calling.
		double x = current.getX() * (1.0 - factor) + next.getX() * factor;
		double y = current.getY() * (1.0 - factor) + next.getY() * factor;
		double standardDev = current.posStdDev * (1.0 - factor) + next.posStdDev * factor;
		return new MapPosEstimate(x, y, next.floor, next.heading, standardDev);
	}
}
