/*
 * Captures a heading and its HeadingStatus at construction and, when run, gives both unchanged to
 * the listener's didUpdateHeading.
 */
package unnamed;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationListener2;

public final class HeadingUpdateNotifier implements Runnable {
    private LocationListener2 listener;
    private double heading;
    private HeadingStatus status;

    /**
     * Values are fixed here, so a delayed run reports the heading as it was when this object was
     * built.
     */
    public HeadingUpdateNotifier(LocationListener2 listener, double heading, HeadingStatus status) {
        this.listener = listener;
        this.heading = heading;
        this.status = status;
    }

    public final void run() {
        this.listener.didUpdateHeading(this.heading, this.status);
    }
}
