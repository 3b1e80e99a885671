/*
 * Captures a MotionType at construction and, when run, passes it unchanged to the listener's
 * didUpdateMotionType callback.
 */
package unnamed;

import com.dorvofen.location.LocationListener2;
import com.dorvofen.location.MotionType;

public final class MotionTypeUpdateNotifier implements Runnable {
    private LocationListener2 listener;
    private MotionType motionType;

    public MotionTypeUpdateNotifier(LocationListener2 listener, MotionType motionType) {
        this.listener = listener;
        this.motionType = motionType;
    }

    /**
     * A delayed run reports the motion type stored here, not a newer one.
     */
    public final void run() {
        this.listener.didUpdateMotionType(this.motionType);
    }
}
