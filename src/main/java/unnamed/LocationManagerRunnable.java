/*
 * Passes the owning MapFetcher's manager to LocationManager.notifyLoaded when run, reading the
 * manager at that moment.
 */
package unnamed;

import com.dorvofen.location.LocationManager;

final class LocationManagerRunnable implements Runnable {
    private MapFetcher owner;

    LocationManagerRunnable(MapFetcher owner) {
        this.owner = owner;
    }

    public final void run() {
        LocationManager.notifyLoaded(this.owner.manager);
    }

}
