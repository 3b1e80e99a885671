package unnamed;

import android.net.wifi.ScanResult;

import java.util.Locale;

/**
 * A measurement constructed from a {@link ScanResult}
 */
public final class WifiScanResultMeasurement extends WifiMeasurement {
	/**
	 * Constructs a measurement from a scan result
	 *
	 * @param timeInNanos
	 *            the time in nanoseconds
	 * @param timeInMillis
	 *            the time in milliseconds
	 * @param result
	 *            the scan result
	 */
	public WifiScanResultMeasurement(long timeInNanos, long timeInMillis,
			ScanResult result) {
		// The BSSID loses its colons and is lowercased with Locale.US. "AA:BB:CC:00:11:22" becomes
		// "aabbcc001122" in any device locale.
		super(timeInNanos, timeInMillis, new MeasurementId(result.BSSID.replaceAll(":", "").toLowerCase(Locale.US)),
				new String(result.SSID), new String(result.capabilities),
				result.frequency, result.level);
	}
}
