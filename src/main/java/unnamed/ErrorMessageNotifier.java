/*
 * Carries a LocationException from a MapFetcher and, when run, reports its message through
 * LocationManager.notifyError for the fetcher's manager.
 */
package unnamed;

import com.dorvofen.location.LocationException;
import com.dorvofen.location.LocationManager;

final class ErrorMessageNotifier implements Runnable {
    private MapFetcher owner;
    private LocationException error;

    ErrorMessageNotifier(MapFetcher owner, LocationException e) {
        this.owner = owner;
        this.error = e;
    }

    /**
     * The owner's manager field is read now, so it must be set before this runs.
     */
    public final void run() {
        LocationManager.notifyError(this.owner.manager, this.error.getMessage());
    }
}
