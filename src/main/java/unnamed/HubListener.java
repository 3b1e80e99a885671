/*
 * Callbacks for sensor events sent out by ListenerHub: one method for each measurement kind, plus
 * a general update signal.
 */
package unnamed;

public interface HubListener {
    void onUpdated();
    void onAccelerometerEvent(AccelerometerMeasurement measurement);
    void onGyroEvent(GyroMeasurement measurement);
    void onMagnetometerEvent(MagnetometerMeasurement measurement);
    void onPressureEvent(PressureMeasurement measurement);
}
