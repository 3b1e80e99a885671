/*
 * Defers the listener's didFinishLoadingManager call into a Runnable that takes no data and makes
 * that single call when run.
 */
package unnamed;

import com.dorvofen.location.LocationListener2;

public final class LoadingFinishedNotifier implements Runnable {
    private LocationListener2 listener;

    public LoadingFinishedNotifier(LocationListener2 listener) {
        this.listener = listener;
    }

    public final void run() {
        this.listener.didFinishLoadingManager();
    }

}
