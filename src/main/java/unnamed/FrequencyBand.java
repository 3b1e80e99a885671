/*
 * Bands a measurement can belong to.
 */
package unnamed;

/**
 * Enumeration of frequency bands for measurements
 */
public enum FrequencyBand {
	UNKNOWN, WIFI_2_4GHz, WIFI_5GHz, BLE_GENERIC, BLE_IBEACON;

	public static FrequencyBand fromFrequency(int frequency) {
		// 2400 to 2499 MHz and 4901 to 5999 MHz map to Wi-Fi bands; for example, 2412 gives
		// WIFI_2_4GHz and 4900 gives UNKNOWN.
		if (frequency >= 2400 && frequency < 2500) {
			return WIFI_2_4GHz;
		} else if (frequency > 4900 && frequency < 6000) {
			return WIFI_5GHz;
		} else {
			return UNKNOWN;
		}
	}
}
