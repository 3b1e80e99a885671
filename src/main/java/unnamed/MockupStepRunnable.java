/*
 * Performs one playback step on whatever thread runs it: reports the point at the player's
 * pointIndex through LocationManager.notifyLocation, then advances the index, wrapping to the
 * first point.
 */
package unnamed;

import com.dorvofen.location.LocationManager;
import com.dorvofen.location.LocationState;

final class MockupStepRunnable implements Runnable {
    private MockupTimerTask task;

    MockupStepRunnable(MockupTimerTask task) {
        this.task = task;
    }

    public final void run() {
        LocationState mockupState = this.task.points.get(this.task.player.pointIndex);
        LocationManager.notifyLocation(this.task.player.manager, mockupState.getLocation(), mockupState.getUncertaintyRadius(), mockupState.getStatus());
        this.task.player.pointIndex++;
        // Wrap around to the first point once the list is exhausted.
        if (this.task.player.pointIndex < this.task.points.size()) {
            return;
        }
        // With three points, index 2 becomes 3, which is not below the size, so it is set back to
        // 0.
        this.task.player.pointIndex = 0;
    }
}
