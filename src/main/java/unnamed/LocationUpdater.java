package unnamed;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.SLCoordinate3D;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Wraps the filter functions to make them thread safe.
 * The dispatch methods queue tasks into a task queue executed in a single separate thread.
 * This enables the filter methods to be implemented in a synchronous fashion.
 */
public class LocationUpdater extends NavFilter {

	/**
	 * The single worker thread runs every queued task in submission order. Filter state is
	 * therefore only changed from that one thread, and the filter methods need no locks. The
	 * thread ends after 10 s without tasks, so a discarded updater leaves no thread running.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	{
		executor.allowCoreThreadTimeOut(true);
	}

	public LocationUpdater(NetworkMap map, RadioMap radioMap) {
		super(map, radioMap);
	}

	public final void reset(SLCoordinate3D position, double uncertainty) throws LocationException {
		// The floor is checked on the caller's thread, so an unknown floor fails at once instead
		// of inside the queued task.
		if (!map.hasFloor(position.floorNr)) {
			throw new LocationException("Invalid floor number: " + position.floorNr);
		}
		Runnable task = new LocationUpdateTask(this, position, uncertainty);
		// Returns before the location is applied; later calls queue behind this reset.
		executor.execute(task);
	}

	public final void update(double heading, HeadingStatus headingStatus) {
		Runnable task = new RangeUpdateTask(this, heading, headingStatus);
		executor.execute(task);
	}

	public final void onStepDetected() {
		Runnable task = new RefreshTask(this);
		executor.execute(task);
	}

	public final void onResults(List<Measurement> points) {
		Runnable task = new PointsUpdateTask(this, points);
		executor.execute(task);
	}

	public final void onItems(ArrayList<WifiMeasurement> wifi) {
		Runnable task = new ListUpdateTask(this, wifi);
		executor.execute(task);
	}

	public final void onStepCount(int count) {
		Runnable task = new LevelUpdateTask(this, count);
		executor.execute(task);
	}

	public final void onStateChanged(HeadingChangeState state) {
		Runnable task = new StatusUpdateTask(this, state);
		executor.execute(task);
	}

	public final void onMotionStateChanged(MotionState motionState, double stepLength) {
		Runnable task = new StepUpdateTask(this, motionState, stepLength);
		executor.execute(task);
	}
}
