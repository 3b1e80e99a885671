/*
 * Holds a CoordinateException from a MapFetcher and, when run, hands its message text and the
 * fetcher's manager to LocationManager.notifyError.
 */
package unnamed;

import com.dorvofen.location.CoordinateException;
import com.dorvofen.location.LocationManager;

final class CoordinateErrorNotifier implements Runnable {
    private MapFetcher owner;
    private CoordinateException error;

    CoordinateErrorNotifier(MapFetcher owner, CoordinateException e) {
        this.owner = owner;
        this.error = e;
    }

    /**
     * The exception's type is dropped here; the error path receives only the message string.
     */
    public final void run() {
        LocationManager.notifyError(this.owner.manager, this.error.getMessage());
    }
}
