/*
 * Timer tick for mockup playback; it does no location work on the timer thread but posts a
 * MockupStepRunnable to the manager's mainHandler, where the index is read and advanced.
 */
package unnamed;

import com.dorvofen.location.LocationState;
import java.util.List;
import java.util.TimerTask;

final class MockupTimerTask extends TimerTask {
    final List<? extends LocationState> points;
    final MockupPlayer player;

    MockupTimerTask(MockupPlayer mockupPlayer, List<? extends LocationState> pointsList) {
        this.player = mockupPlayer;
        this.points = pointsList;
    }

    public final void run() {
        this.player.manager.mainHandler.post(new MockupStepRunnable(this));
    }

}
