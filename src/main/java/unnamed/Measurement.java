package unnamed;

/**
 * Represents a generic signal source measurement
 * <p>
 * A {@link Measurement} is a measurement of a signal within a certain
 * frequency band, given as a {@link FrequencyBand}.
 * <p>
 * The simplest measurement is raw RSSI and a stable identifier that allow the
 * signal to be identified and compared to other measurements.
 */
public interface Measurement {
    /** Returns the RSSI for this signal source */
    public Double getRssi();

    /** Return the time this measurement was reported */
    public Long getTimeInNanos();

    /** Returns the ID that identifies the signal source */
    public MeasurementId getId();

    /** Returns the {@link FrequencyBand} this measurement was taken in */
    public FrequencyBand getBand();
}
