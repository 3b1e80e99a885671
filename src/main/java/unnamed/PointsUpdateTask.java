package unnamed;

import java.util.List;

/**
 * Passes the list from onResults to onBeaconScans on the worker thread.
 */
final class PointsUpdateTask implements Runnable {

	private List points;
	private LocationUpdater owner;

	PointsUpdateTask(LocationUpdater owner, List points) {
		this.owner = owner;
		this.points = points;
	}

	@Override
	public final void run() {
		owner.onBeaconScans(points);
	}
}
