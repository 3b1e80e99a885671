/*
 * Callback for the measurement lists that ListenerRegistry.notifyListeners sends out.
 */
package unnamed;

import java.util.List;

public interface ResultListener {
    void onResults(List<Measurement> results);
}
