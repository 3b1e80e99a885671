/*
 * Stores an error message and, when run, delivers it unchanged to the listener's
 * errorWhileLoadingManager callback.
 */
package unnamed;

import com.dorvofen.location.LocationListener2;

public final class LoadingErrorNotifier implements Runnable {
    private LocationListener2 listener;
    private String message;

    /**
     * The message is captured now and is not changed before delivery.
     */
    public LoadingErrorNotifier(LocationListener2 listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    public final void run() {
        this.listener.errorWhileLoadingManager(this.message);
    }

}
