/*
 * Carries a position and uncertainty from LocationUpdater.reset to setInitialLocation on the
 * worker thread, where a LocationException only prints its stack trace and the task ends.
 */
package unnamed;

import com.dorvofen.location.LocationException;
import com.dorvofen.location.SLCoordinate3D;

final class LocationUpdateTask implements Runnable {

	private SLCoordinate3D location;
	private double distance;
	private LocationUpdater owner;

	LocationUpdateTask(LocationUpdater owner, SLCoordinate3D location, double distance) {
		this.owner = owner;
		this.location = location;
		this.distance = distance;
	}

	@Override
	public final void run() {
		try {
			owner.setInitialLocation(location, distance);
		} catch (LocationException e) {
			e.printStackTrace();
		}
	}
}
