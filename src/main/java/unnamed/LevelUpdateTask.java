/*
 * Queued by LocationUpdater.onStepCount; on the worker thread it copies the given count into the
 * owner's floorShift.
 */
package unnamed;

final class LevelUpdateTask implements Runnable {

	private int level;
	private LocationUpdater owner;

	LevelUpdateTask(LocationUpdater owner, int level) {
		this.owner = owner;
		this.level = level;
	}

	@Override
	public final void run() {
		owner.floorShift = level;
	}
}
