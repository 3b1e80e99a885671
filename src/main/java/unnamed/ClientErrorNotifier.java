/*
 * Holds a ClientProtocolException raised during a MapFetcher's work and, when run, passes only its
 * message, with the fetcher's manager, to LocationManager.notifyError.
 */
package unnamed;

import com.dorvofen.location.LocationManager;
import org.apache.http.client.ClientProtocolException;

final class ClientErrorNotifier implements Runnable {
    private MapFetcher owner;
    private ClientProtocolException error;

    ClientErrorNotifier(MapFetcher owner, ClientProtocolException e) {
        this.owner = owner;
        this.error = e;
    }

    /**
     * The manager is read from the owner at run time, not at construction.
     */
    public final void run() {
        LocationManager.notifyError(this.owner.manager, this.error.getMessage());
    }
}
