package unnamed;

/**
 * Queued by onMotionStateChanged; run calls emitActivityEstimate on the worker thread.
 */
final class StepUpdateTask implements Runnable {

	private MotionState motionState;
	private double stepLength;
	private LocationUpdater owner;

	StepUpdateTask(LocationUpdater owner, MotionState motionState, double stepLength) {
		this.owner = owner;
		this.motionState = motionState;
		this.stepLength = stepLength;
	}

	@Override
	public final void run() {
		owner.emitActivityEstimate();
	}
}
