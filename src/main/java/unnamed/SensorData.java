package unnamed;

/** The data a sensor reports through BaseSensor.getLatestData. */
public class SensorData {
}
