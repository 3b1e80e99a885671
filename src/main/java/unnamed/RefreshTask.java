/*
 * Queued by onStepDetected; runs the owner's handleStep on the worker thread.
 */
package unnamed;

final class RefreshTask implements Runnable {

	private LocationUpdater owner;

	RefreshTask(LocationUpdater owner) {

		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.handleStep();
	}
}
