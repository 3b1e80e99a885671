package unnamed;

import android.os.Binder;

import com.galtanor.slutilities.service.SLIndoorLocationService;

/**
 * Binder handed to bound clients. It carries no data: binding only tells the service how many
 * clients are in the foreground.
 */
public final class ServiceBinder extends Binder {
    private final SLIndoorLocationService service;

    public ServiceBinder(SLIndoorLocationService service) {
        this.service = service;
    }
}
