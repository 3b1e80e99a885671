package unnamed;

/**
 * Queued by onStateChanged; run calls emitEstimate on the worker thread.
 */
final class StatusUpdateTask implements Runnable {

	private HeadingChangeState status;
	private LocationUpdater owner;

	StatusUpdateTask(LocationUpdater owner, HeadingChangeState status) {
		this.owner = owner;
		this.status = status;
	}

	@Override
	public final void run() {
		owner.emitEstimate();
	}
}
