/*
 * Static registry that passes sensor measurements to every registered HubListener. Each notify
 * method calls the matching callback on all listeners, in the order they were added. The list is
 * shared across the process and has no synchronization, so registering and notifying should not
 * run concurrently.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListenerHub {
    /**
     * Adding the same listener twice makes it receive each event twice. remove drops only the
     * first occurrence.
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

    public static void notifyAccelerometerEvent(AccelerometerMeasurement measurement){
        for (HubListener l : listeners) {
            l.onAccelerometerEvent(measurement);
        }
    }

    public static void notifyGyroEvent(GyroMeasurement measurement){
        for (HubListener l : listeners) {
            l.onGyroEvent(measurement);
        }
    }

    public static void notifyMagnetometerEvent(MagnetometerMeasurement measurement){
        for (HubListener l : listeners) {
            l.onMagnetometerEvent(measurement);
        }
    }

    public static void notifyPressureEvent(PressureMeasurement measurement){
        for (HubListener l : listeners) {
            l.onPressureEvent(measurement);
        }
    }

    public static void notifyUpdated(){
        for (HubListener l : listeners) l.onUpdated();
    }


}
