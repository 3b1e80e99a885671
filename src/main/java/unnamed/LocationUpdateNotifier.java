package unnamed;

import com.dorvofen.location.LocationListener2;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.SLCoordinate3D;

/**
 * Holds one location update for later delivery; location, timestamp and status are fixed when the
 * object is built.
 */
public final class LocationUpdateNotifier implements Runnable {
    private LocationListener2 listener;
    private SLCoordinate3D location;
    private double timestamp;
    private LocationStatus locationData;

    public LocationUpdateNotifier(LocationListener2 s, SLCoordinate3D f, double d, LocationStatus i) {
        this.listener = s;
        this.location = f;
        this.timestamp = d;
        this.locationData = i;
    }

    public final void run() {
        this.listener.didUpdateLocation(this.location, this.timestamp, this.locationData);
    }

}
