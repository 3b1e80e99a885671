package unnamed;

import com.dorvofen.location.HeadingStatus;

/**
 * The distance field holds the accelNorm given to update; both values reach updateHeading on the
 * worker thread.
 */
final class RangeUpdateTask implements Runnable {

	private double distance;
	private HeadingStatus target;
	private LocationUpdater owner;

	RangeUpdateTask(LocationUpdater owner, double distance, HeadingStatus target) {
		this.owner = owner;
		this.distance = distance;
		this.target = target;
	}

	@Override
	public final void run() {
		owner.updateHeading(distance, target);
	}
}
