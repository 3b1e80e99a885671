package unnamed;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationListener2;

/**
 * Holds one heading update for later delivery; heading and status are fixed when built.
 */
public final class HeadingUpdateNotifier implements Runnable {
    private LocationListener2 listener;
    private double heading;
    private HeadingStatus headingData;

    public HeadingUpdateNotifier(LocationListener2 s, double d, HeadingStatus g) {
        this.listener = s;
        this.heading = d;
        this.headingData = g;
    }

    public final void run() {
        this.listener.didUpdateHeading(this.heading, this.headingData);
    }
}
