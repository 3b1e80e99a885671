package unnamed;

import com.dorvofen.location.LocationListener2;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.SLCoordinate3D;

/**
 * Holds one location update for later delivery; location, uncertainty radius and status are fixed
 * when the object is built.
 */
public final class LocationUpdateNotifier implements Runnable {
    private LocationListener2 listener;
    private SLCoordinate3D location;
    private double uncertaintyRadius;
    private LocationStatus status;

    public LocationUpdateNotifier(LocationListener2 listener, SLCoordinate3D location, double uncertaintyRadius, LocationStatus status) {
        this.listener = listener;
        this.location = location;
        this.uncertaintyRadius = uncertaintyRadius;
        this.status = status;
    }

    public final void run() {
        this.listener.didUpdateLocation(this.location, this.uncertaintyRadius, this.status);
    }

}
