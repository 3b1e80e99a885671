package unnamed;

import com.dorvofen.location.LocationListener2;

public final class ManagerCleanupNotifier implements Runnable {
    private LocationListener2 listener;

    public ManagerCleanupNotifier(LocationListener2 s) {
        this.listener = s;
    }

    public final void run() {
        // Listeners that are not CleanableLocationListener, including null, are skipped without
        // any call.
        if (this.listener instanceof CleanableLocationListener) {
            ((CleanableLocationListener) this.listener).cleanup();
        }
    }

}
