package unnamed;

import com.dorvofen.location.HeadingStatus;

/**
 * Both values given to update reach updateHeading on the worker thread.
 */
final class RangeUpdateTask implements Runnable {

	private double heading;
	private HeadingStatus headingStatus;
	private LocationUpdater owner;

	RangeUpdateTask(LocationUpdater owner, double heading, HeadingStatus headingStatus) {
		this.owner = owner;
		this.heading = heading;
		this.headingStatus = headingStatus;
	}

	@Override
	public final void run() {
		owner.updateHeading(heading, headingStatus);
	}
}
