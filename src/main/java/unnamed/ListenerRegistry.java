/*
 * Static list of ResultListener objects. notifyListeners passes the same list instance to each
 * listener in registration order, so a change one listener makes to it is seen by those after it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListenerRegistry {
    private static List<ResultListener> listeners = new ArrayList<ResultListener>() ;
    public static void addListener(ResultListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ResultListener listener){
        listeners.remove(listener);
    }

    public static void notifyListeners(List<Measurement> list){
        for (ResultListener listener:listeners) {
            listener.onResults(list);
        }
    }


}
