/*
 * Keeps one static, process-wide list of ItemsListener objects. notifyItems passes each list of
 * Wi-Fi measurements to every registered listener, in the order they registered.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of item listeners.
 *
 */
public final class ItemsHub {
    /**
     * A listener must not add or remove listeners from inside onItems. Changing an ArrayList
     * during its for-each loop throws ConcurrentModificationException.
     */
    private static List<ItemsListener> allListeners = new ArrayList<ItemsListener>() ;

    static {
        new ArrayList<Object>();
    }

    public static void addListener(ItemsListener listener){
        allListeners.add(listener);
    }

    public static void removeListener(ItemsListener listener){
        allListeners.remove(listener);
    }

    public static void notifyItems(ArrayList<WifiMeasurement> list){
        for (ItemsListener listener:allListeners) {
            listener.onItems(list);
        }
    }

    public static void notifyUpdated() {
        for (ItemsListener l : allListeners) {
        }
    }

}
