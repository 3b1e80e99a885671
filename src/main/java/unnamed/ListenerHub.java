package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListenerHub {
    /**
     * One static list; each notify method calls listeners in the order they were added. Listeners
     * must not add or remove listeners inside a callback while the list is being iterated.
     */
    private static List<HubListener> listeners = new ArrayList<HubListener>() ;
    public static void addListener(HubListener listener) {
        listeners.add(listener);
        for (HubListener l : listeners) {
        }
    }

    public static void removeListener(HubListener listener) {
        listeners.remove(listener);
        for (HubListener l : listeners) {
        }
    }

    public static void notifyPositionEvent(AccelerometerMeasurement oe){
        for (HubListener l : listeners) {
            l.onPositionEvent(oe);
        }
    }

    public static void notifyRouteEvent(GyroMeasurement re){
        for (HubListener l : listeners) {
            l.onRouteEvent(re);
        }
    }

    public static void notifyReadingEvent(MagnetometerMeasurement reading){
        for (HubListener l : listeners) {
            l.onReadingEvent(reading);
        }
    }

    public static void notifyErrorEvent(PressureMeasurement pressureMeasurement){
        for (HubListener l : listeners) {
            l.onErrorEvent(pressureMeasurement);
        }
    }

    public static void notifyUpdated(){
        for (HubListener l : listeners) l.onUpdated();
    }


}
