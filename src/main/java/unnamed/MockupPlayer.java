/*
 * Replays a list of LocationState points at a fixed rate: start schedules a MockupTimerTask on a
 * new Timer, each tick posts a MockupStepRunnable to the manager's main handler, and that runnable
 * reports the point at pointIndex and advances it. start and stop take the caller's current
 * NavigationState and return the next one, so the caller must keep the result. Both methods are
 * synchronized on the player.
 */
package unnamed;

import com.dorvofen.location.LocationManager;
import com.dorvofen.location.LocationState;
import java.util.List;
import java.util.Timer;

public final class MockupPlayer {
    final LocationManager manager;
    private Timer timer;
    private MockupTimerTask playbackTask;
    private int intervalMillis;
    /**
     * Shared with MockupStepRunnable and never reset by start or stop, so a restart resumes where
     * playback stopped.
     */
    int pointIndex;

    public MockupPlayer(LocationManager manager, List<? extends LocationState> list, double intervalSeconds) {
        this.manager = manager;
        this.pointIndex = 0;
        // Seconds become whole milliseconds by truncation: 0.5 gives 500.
        this.intervalMillis = (int) (1000.0d * intervalSeconds);
        // This first task is never scheduled; start only reads its point list.
        this.playbackTask = new MockupTimerTask(this, list);
    }

    public final synchronized NavigationState start(NavigationState state) {
        if (state.isNavigating()) {
            return state;
        }
        if (state.isLoaded()) {
            this.timer = new Timer();
            // A TimerTask runs on one timer only, so each start takes a new task. Delay 0 sends
            // the first point at once.
            this.playbackTask = new MockupTimerTask(this, this.playbackTask.points);
            this.timer.scheduleAtFixedRate(this.playbackTask, 0, this.intervalMillis);
            return NavigationState.MOCKUP_STARTED;
        }
        // A start asked for while loading is recorded as LOADING_MOCKUP_TO_BE_STARTED instead of
        // running.
        if (state.equals(NavigationState.LOADING)) {
            return NavigationState.LOADING_MOCKUP_TO_BE_STARTED;
        }
        return state;
    }

    public final synchronized NavigationState stop(NavigationState state) {
        NavigationState navigationState;
        // Only a running mockup with a timer is cancelled; a pending mockup start during loading
        // falls back to LOADING, and other states pass through unchanged.
        if (this.timer == null || !state.equals(NavigationState.MOCKUP_STARTED)) {
            if (state.equals(NavigationState.LOADING_MOCKUP_TO_BE_STARTED)) {
                navigationState = NavigationState.LOADING;
            } else {
                navigationState = state;
            }
        } else {
            this.timer.cancel();
            return NavigationState.IDLE;
        }
        return navigationState;
    }

}
