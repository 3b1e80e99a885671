package unnamed;

/**
 * A measurement for a Wi-Fi network
 */
public class WifiMeasurement implements Measurement {

	/** Constructs a measurement */
	public WifiMeasurement(long timeInNanos, long timeInMillis,
			MeasurementId bssid, String ssid, String capabilities,
			int frequency, int level) {
		this.timeInNanos = timeInNanos;
		this.timeInMillis = timeInMillis;
		// Copies the ID, so the caller's instance is not shared with this one.
		this.bssid = new MeasurementId(bssid);
		this.ssid = ssid;
		this.capabilities = capabilities;
		this.frequency = frequency;
		this.level = level;
		// Always -1. Nothing here sets a scan time.
		this.timestamp = -1;
		// Derived once at construction. Changing the public frequency field later does not update
		// the band.
		this.band = FrequencyBand.fromFrequency(frequency);
	}

	@Override
	public String toString() {
		// The output ends with a trailing ", ".
		String out = "WifiMeasurement: ";
		out += "timeInNanos=" + timeInNanos + ", ";
		out += "timeInMillis=" + timeInMillis + ", ";
		out += "level=" + level + ", ";
		out += "frequency=" + frequency + ", ";
		out += "BSSID=" + bssid + ", ";
		out += "SSID=" + ssid + ", ";
		out += "capabilities=" + capabilities + ", ";
		out += "timestamp=" + timestamp + ", ";

		return out;
	}

	@Override
    public final Long getTimeInNanos() {
	    return timeInNanos;
	}

	@Override
    public final MeasurementId getId() {
	    return bssid;
	}

	@Override
    public final Double getRssi() {
	    return (double) level;
	}

	@Override
	public final FrequencyBand getBand() {
		return band;
	}

	/** The time in nanoseconds */
	public long timeInNanos;
	/** The time in milliseconds */
	public long timeInMillis;

	/** The network's BSSID */
	public MeasurementId bssid;
	/** The SSID, also known as network name */
	public String ssid;
	/** The capabilities string */
	public String capabilities;
	/** The frequency, in MHz */
	public int frequency;

	/** The signal level */
	private int level;
	/** The scan time, always -1 */
	private long timestamp;
	/** The frequency band */
	private FrequencyBand band;
}
