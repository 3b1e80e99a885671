package unnamed;

// created once when PressureMeasurement is loaded
final class PressureMeasurementSupport {
}
