package unnamed;

import com.dorvofen.location.ZoneListener;

/**
 * Deferred zone-exited callback; listener and zone are fixed when the object is built.
 */
public final class ZoneExitedEvent implements Runnable {
    private ZoneListener listener;
    private BaseSensor zone;

    public ZoneExitedEvent(ZoneListener listener, BaseSensor zone) {
        this.listener = listener;
        this.zone = zone;
    }

    public final void run() {
        this.listener.onZoneExited(this.zone);
    }
}
