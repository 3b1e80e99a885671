package unnamed;

import com.dorvofen.location.ZoneListener;

/**
 * Deferred zone-entered callback; listener and zone are fixed when the object is built.
 */
public final class ZoneEnteredEvent implements Runnable {
    private ZoneListener listener;
    private BaseSensor zone;

    public ZoneEnteredEvent(ZoneListener listener, BaseSensor zone) {
        this.listener = listener;
        this.zone = zone;
    }

    public final void run() {
        this.listener.onZoneEntered(this.zone);
    }
}
