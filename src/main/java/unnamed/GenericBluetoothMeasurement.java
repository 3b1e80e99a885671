package unnamed;

/**
 * Represents an update from a Bluetooth scan
 */
public final class GenericBluetoothMeasurement implements Measurement {

	/**
	 * Constructs a measurement for a generic Bluetooth beacon
	 *
	 * @param timeInNanos
	 *            the time in nanoseconds
	 * @param id
	 *            the ID
	 * @param rssi
	 *            the RSSI
	 * @param frequency
	 *            unused; the frequency is always 2400
	 */
	private GenericBluetoothMeasurement(long timeInNanos, MeasurementId id,
			int rssi, int frequency) {
		this.timeInNanos = timeInNanos;
		this.id = id;
		this.rssi = rssi;
		// The frequency argument is ignored. Every instance records 2400.
		this.frequency = 2400;
	}

	/**
	 * Constructs a normalized measurement from a generic bluetooth measurement
	 *
	 * @param measurement
	 *            the bluetooth measurement to convert
	 */
	public GenericBluetoothMeasurement(BluetoothMeasurement measurement) {
		// The ID comes only from the device name, so two devices advertising the same name share
		// one ID. The address is not used.
		this(measurement.timeInNanos, new MeasurementId(measurement.name),
				measurement.rssi, 2400);
	}

	@Override
	public final String toString() {
		return "GenericBluetoothMeasurement [id=" + id + ", rssi=" + rssi
				+ ", timeInNanos=" + timeInNanos + ", frequency=" + frequency
				+ "]";
	}

	/** Returns the supported band */
	public final FrequencyBand getBand() {
		// Always returns BLE_GENERIC, whatever the stored frequency.
		return defaultBand;
	}

	@Override
	public final Double getRssi() {
		// The integer RSSI is widened to a double.
		return (double) rssi;
	}

	@Override
	public final Long getTimeInNanos() {
		return timeInNanos;
	}

	@Override
	public final MeasurementId getId() {
		return id;
	}

	/** The Bluetooth ID */
	MeasurementId id;
	/** RSSI */
	int rssi;
	/** The time in nanoseconds */
	long timeInNanos;
	/** The frequency in MHz */
	int frequency;
	/** The default band */
	private static FrequencyBand defaultBand = FrequencyBand.BLE_GENERIC;

}
