package unnamed;

/**
 * Represents an update from a Bluetooth scan
 */
public final class BluetoothMeasurement {
	/**
	 * Constructs a measurement
	 *
	 * @param timeInNanos
	 *            the time in nanoseconds
	 * @param timeInMillis
	 *            the time in milliseconds
	 * @param name
	 *            the name
	 * @param address
	 *            the device address
	 * @param rssi
	 *            the RSSI
	 * @param type
	 *            the device type
	 * @param scanRecord
	 *            the scan record data
	 */
	public BluetoothMeasurement(long timeInNanos, long timeInMillis,
			String name, String address, int rssi, int type, byte[] scanRecord) {
		// Both timestamps are kept exactly as given. Nothing here checks that they agree.
		this.timeInNanos = timeInNanos;
		this.timeInMillis = timeInMillis;
		this.name = name;
		this.address = address;
		this.rssi = rssi;
		this.type = type;
		// The array is stored by reference, so later changes to the caller's array show through
		// here.
		this.scanRecord = scanRecord;
	}

	@Override
	public final String toString() {
		// The scan record is printed as hex text.
		return "BluetoothMeasurement [timeInNanos=" + timeInNanos
				+ ", timeInMillis=" + timeInMillis + ", name=" + name
				+ ", address=" + address + ", rssi=" + rssi + ", type=" + type
				+ ", scanRecord=" + MathUtil.toHex(scanRecord) + "]";
	}

	/** The time in nanoseconds */
	public long timeInNanos;
	/** The time in milliseconds */
	public long timeInMillis;
	/** The BLE name */
	public String name;
	/** The device address */
	public String address;
	/** The RSSI */
	public int rssi;
	/** The device type */
	public int type;
	/** The scan record data */
	public byte[] scanRecord;
}
