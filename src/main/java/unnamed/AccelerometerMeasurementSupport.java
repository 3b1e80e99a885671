package unnamed;

// created once when AccelerometerMeasurement is loaded
final class AccelerometerMeasurementSupport {
}
