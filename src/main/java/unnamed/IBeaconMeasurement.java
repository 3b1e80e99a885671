package unnamed;

/**
 * A wrapper for an iBeacon update
 */
public final class IBeaconMeasurement implements Measurement {

	/**
	 * Constructs a measurement from an iBeacon
	 *
	 * @param timeInNanos
	 *            the time in nanoseconds
	 * @param beaconId
	 *            the beacon ID
	 * @param name
	 *            the BLE name
	 * @param rssi
	 *            the RSSI
	 * @param txPower
	 *            the transmit power
	 * @param frequency
	 *            unused; the frequency is always 2400
	 */
	private IBeaconMeasurement(long timeInNanos, BeaconId beaconId,
			String name, int rssi, int txPower, int frequency) {
		this.timeInNanos = timeInNanos;
		this.beaconId = beaconId;
		this.name = name;
		this.rssi = rssi;
		this.txPower = txPower;
		// The frequency argument is ignored. The stored value is always 2400.
		this.frequency = 2400;
	}

	@Override
	public final String toString() {
		return "IBeaconMeasurement [beaconId=" + beaconId + ", name=" + name
				+ ", rssi=" + rssi + ", txPower=" + txPower + ", timeInNanos="
				+ timeInNanos + ", frequency=" + frequency + ", capabilities="
				+ capabilities + "]";
	}

	@Override
	public final Double getRssi() {
		return (double) rssi;
	}

	@Override
    public final Long getTimeInNanos() {
	    return timeInNanos;
	}

	@Override
    public final MeasurementId getId() {
	    // Builds a new ID object on each call, so callers must compare IDs with equals.
	    return new MeasurementId(beaconId);
	}

	@Override
    public final FrequencyBand getBand() {
	    return band;
	}

	/**
	 * Returns null when there is no scan record, no marker, or too few bytes after the marker.
	 */
	public static IBeaconMeasurement fromBluetoothMeasurement(BluetoothMeasurement measurement) {
		byte[] scanRecord = measurement.scanRecord;
		int i = 0;
		boolean foundMarker = false;

		if (scanRecord == null) {
			return null;
		}

		// search for 0x4c, 0x00, 0x02, 0x15
		for (i = 2; i <= 5 && i + 3 < scanRecord.length; i++) {
			// The marker may start at offsets 2 to 5. The check i + 3 < length keeps all four
			// marker bytes inside the array.
			if ((scanRecord[i] & (0xff)) == 0x4c
					&& (scanRecord[i + 1] & (0xff)) == 00
					&& (scanRecord[i + 2] & (0xff)) == 0x02
					&& (scanRecord[i + 3] & 0xff) == 0x15) {
				foundMarker = true;
				break;
			}
		}
		if (foundMarker == false) {
			return null;
		}
		// Layout from the marker start: UUID at i+4..i+19, major at i+20..i+21, minor at
		// i+22..i+23, tx power at i+24. That last index must exist.
		if (i + 24 >= scanRecord.length) {
			return null;
		}

		// process the rest of iBeacon data
		int major = ((scanRecord[i + 20] & (0xff)) << 8)
				+ (scanRecord[i + 21] & (0xff));
		// Major and minor are big-endian unsigned 16-bit values. Bytes 0x01 0x02 give 258.
		int minor = ((scanRecord[i + 22] & (0xff)) << 8)
				+ (scanRecord[i + 23] & (0xff));
		// Kept as a signed byte, so 0xC5 becomes -59.
		byte txPower = scanRecord[i + 24];

		// process the proximity UUID
		byte[] proximityData = new byte[16];
		System.arraycopy(scanRecord, i + 4, proximityData, 0, 16);

		// The substrings assume 32 hex characters and produce the 8-4-4-4-12 grouping.
		String proximityUuid = MathUtil.toHex(proximityData);
		StringBuilder sb = new StringBuilder();
		sb.append(proximityUuid.substring(0, 8));
		sb.append("-");
		sb.append(proximityUuid.substring(8, 12));
		sb.append("-");
		sb.append(proximityUuid.substring(12, 16));
		sb.append("-");
		sb.append(proximityUuid.substring(16, 20));
		sb.append("-");
		sb.append(proximityUuid.substring(20, 32));

		BeaconId beaconId = new BeaconId(sb.toString(), major, minor);

		IBeaconMeasurement result = new IBeaconMeasurement(measurement.timeInNanos, beaconId,
				measurement.name, measurement.rssi, txPower, 2400);
		return result;
	}

	/** The iBeacon ID */
	BeaconId beaconId;
	/** The BLE name */
	String name;
	/** RSSI */
	int rssi;
	/** The transmit power */
	int txPower;
	long timeInNanos;
	/** The frequency in MHz */
	int frequency;

	/** The capabilities string */
	private String capabilities = "[BLE,iBeacon]";
	private static FrequencyBand band = FrequencyBand.BLE_IBEACON;

}
