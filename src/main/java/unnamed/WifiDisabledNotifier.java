/*
 * Wraps the listener's errorWifiNotEnabled callback in a Runnable, so whoever holds it can make
 * that call later.
 */
package unnamed;

import com.dorvofen.location.LocationListener2;

public final class WifiDisabledNotifier implements Runnable {
    private LocationListener2 listener;

    public WifiDisabledNotifier(LocationListener2 listener) {
        this.listener = listener;
    }

    public final void run() {
        this.listener.errorWifiNotEnabled();
    }

}
