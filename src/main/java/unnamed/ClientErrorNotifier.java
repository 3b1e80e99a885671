package unnamed;

import com.dorvofen.location.LocationManager;
import org.apache.http.client.ClientProtocolException;

final class ClientErrorNotifier implements Runnable {
    private MapFetcher owner;
    private ClientProtocolException error;

    ClientErrorNotifier(MapFetcher o, ClientProtocolException e) {
        this.owner = o;
        this.error = e;
    }

    public final void run() {
        // Only the exception's message is passed on; the exception object itself is not forwarded.
        LocationManager.notifyError(this.owner.manager, this.error.getMessage());
    }
}
