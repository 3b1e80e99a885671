/*
 * Keeps an IOException from a MapFetcher and, when run, sends its message and the fetcher's
 * manager to LocationManager.notifyError.
 */
package unnamed;

import com.dorvofen.location.LocationManager;
import java.io.IOException;

final class IoErrorNotifier implements Runnable {
    private MapFetcher owner;
    private IOException error;

    IoErrorNotifier(MapFetcher owner, IOException e) {
        this.owner = owner;
        this.error = e;
    }

    /**
     * Only getMessage is forwarded, which may be null for some exceptions.
     */
    public final void run() {
        LocationManager.notifyError(this.owner.manager, this.error.getMessage());
    }
}
