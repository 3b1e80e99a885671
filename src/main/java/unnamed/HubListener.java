package unnamed;

/**
 * Receives the events ListenerHub dispatches; each method matches one notify method there.
 */
public interface HubListener {
    void onUpdated();
    void onPositionEvent(AccelerometerMeasurement oe);
    void onRouteEvent(GyroMeasurement re);
    void onReadingEvent(MagnetometerMeasurement reading);
    void onErrorEvent(PressureMeasurement pressureMeasurement);
}
