package unnamed;

import com.dorvofen.location.LocationListener2;

public final class ManagerCleanupNotifier implements Runnable {
    private LocationListener2 listener;

    public ManagerCleanupNotifier(LocationListener2 listener) {
        this.listener = listener;
    }

    public final void run() {
        // Listeners that are not IndoorLocationListener, including null, are skipped without
        // any call.
        if (this.listener instanceof IndoorLocationListener) {
            ((IndoorLocationListener) this.listener).outlineReady();
        }
    }

}
