package unnamed;

/**
 * Queued by onMotionStateChanged; run calls emitActivityEstimate on the worker thread.
 */
final class StepUpdateTask implements Runnable {

	private MotionState point;
	private double distance;
	private LocationUpdater owner;

	StepUpdateTask(LocationUpdater owner, MotionState point, double distance) {
		this.owner = owner;
		this.point = point;
		this.distance = distance;
	}

	@Override
	public final void run() {
		owner.emitActivityEstimate();
	}
}
