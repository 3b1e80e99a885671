package unnamed;

import com.dorvofen.location.ZoneListener;

/**
 * Deferred zone-exited callback; listener and zone are fixed when the object is built.
 */
public final class ZoneExitedEvent implements Runnable {
    private ZoneListener listener;
    private BaseSensor zone;

    public ZoneExitedEvent(ZoneListener s, BaseSensor z) {
        this.listener = s;
        this.zone = z;
    }

    public final void run() {
        this.listener.onZoneExited(this.zone);
    }
}
