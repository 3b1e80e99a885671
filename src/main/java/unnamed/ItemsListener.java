/*
 * Receives each batch of Wi-Fi measurements that ItemsHub.notifyItems sends out.
 */
package unnamed;

import java.util.ArrayList;

public interface ItemsListener {
    void onItems(ArrayList<WifiMeasurement> list);
}
