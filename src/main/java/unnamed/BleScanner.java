/*
 * Runs Bluetooth LE scanning in repeating windows. startScan opens a window and posts a
 * ScanRestartTask after scanWindow ms. That task stops the scan, publishes and clears the
 * collected maps, and calls scheduleRestart, which posts a ScanStartTask after a computed gap, so
 * the loop continues. ScanCallback passes each advertisement through DeviceRecordTask to
 * recordScan, which fills deviceEntries or recordEntries. The loop only advances while scanning is
 * true. restarting marks an open window so that setScanTiming leaves it alone.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public final class BleScanner {

	BluetoothAdapter bluetoothAdapter;
	public BleState scanLimiter;
	/**
	 * Holds the latest iBeacon measurement per beacon id for the current window; ScanRestartTask
	 * swaps in a new map when the window closes.
	 */
	public Map<BeaconId, IBeaconMeasurement> deviceEntries;
	/**
	 * Holds named non-beacon devices, keyed by their id value, for the current window.
	 */
	public Map<String, GenericBluetoothMeasurement> recordEntries;

	/**
	 * Length in ms that each scan stays on before ScanRestartTask stops it.
	 */
	private long scanWindow;
	private long scanInterval;
	/**
	 * Counts down the windows still to start with no gap; cyclePeriod is the value it reloads to.
	 */
	private int cycleCount = 0;
	private int cyclePeriod = 0;

	public boolean scanning = false;
	boolean restarting = false;

	/**
	 * The same instance is passed to startLeScan and stopLeScan, so a stop matches the scan that
	 * was started.
	 */
	BluetoothAdapter.LeScanCallback leCallback = new ScanCallback(this);

	private final Handler handler = new Handler();
	/**
	 * Starts go on their own handler, so setScanTiming can drop pending starts without touching a
	 * pending stop on handler.
	 */
	private final Handler restartHandler = new Handler();

	private int restartCount = 0;

	private PositionConfig config = PositionConfig.getInstance();

	long lastScanTime = 0;

	BeaconLogger logger = BeaconLogger.getInstance();

	public BleScanner(Context context) {
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		scanWindow = 1300;
		// scanning is still false here, so the scheduleRestart inside setScanTiming returns at
		// once and construction queues nothing.
		setScanTiming(config.bluetoothScanInterval, 0);
		scanLimiter = new BleState(context);
	}

	public final synchronized void startScan() {
		if (!scanning) {
			return;
		}
		// Set before the scan starts, so a setScanTiming call during the window does not queue a
		// second start.
		restarting = true;
		if (bluetoothAdapter.isEnabled()) {
			// The scan is skipped while the limiter is discovering, but the stop task is still
			// posted so the cycle keeps running.
			if (!scanLimiter.discovering) {
				bluetoothAdapter.startLeScan(leCallback);
			}
		}
		handler.postDelayed(new ScanRestartTask(this), scanWindow);
	}

	final void scheduleRestart() {
		if (!scanning) {
			return;
		}
		// Example with cyclePeriod 2, interval 5000 and window 1300: cycleCount goes 2→1 with
		// delay 0, then 1→0 with delay 0, then reloads to 2 with delay 3700. An interval shorter
		// than the window clamps to 0.
		long startDelay = 0;
		if (cycleCount > 0) {
			startDelay = 0;
			cycleCount--;
		} else {
			cycleCount = cyclePeriod;
			startDelay = Math.max(scanInterval - scanWindow, 0);
		}

		System.currentTimeMillis();

		restartCount++;
		restartHandler.postDelayed(new ScanStartTask(this), startDelay);
	}

	/**
	 * Synchronized on the scanner, the same lock ScanRestartTask takes to swap maps, so each
	 * record lands wholly in one window.
	 */
	final synchronized void recordScan(BluetoothMeasurement measurement) {
		if (logger.state.equals(ServiceState.RUNNING)
				&& logger.logScope.equals(LogScope.ALL)) {
			long timeNanos = System.nanoTime();
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				JsonWriter out = new EncodingStreamFactory().createGenerator(stream,
						CharsetName.UTF8);
				out.writeStartObject();
				out.writeField("timeInNanos", measurement.timeInNanos);
				out.writeField("timeInMillis", measurement.timeInMillis);
				out.writeField("name", measurement.name);
				out.writeField("address", measurement.address);
				out.writeField("rssi", measurement.rssi);
				out.writeField("type", measurement.type);
				out.writeField("scanRecord",
						MathUtil.toHex(measurement.scanRecord));
				out.writeEndObject();
				out.close();
				String json = new String(stream.toByteArray(), "UTF-8");
				// The logged line is "$ABTI", the nanoTime at logging, then the JSON with
				// scanRecord hex-encoded.
				logger.writer.println(String.format("$ABTI %d %s", timeNanos, json));
			} catch (JsonException e) {
				// A serialization error is only printed; the measurement is still stored below.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		IBeaconMeasurement beacon = IBeaconMeasurement
				.fromBluetoothMeasurement(measurement);
		// iBeacon-parsable measurements take precedence. Otherwise only devices with a name are
		// kept, and unnamed non-beacons are dropped. A later sighting in the same window replaces
		// the earlier one.
		if (beacon != null) {
			if (deviceEntries.containsKey(beacon.beaconId)) {
				deviceEntries.put(beacon.beaconId, beacon);
			} else {
				deviceEntries.put(beacon.beaconId, beacon);
			}
		} else if (measurement.name != null) {
			GenericBluetoothMeasurement device = new GenericBluetoothMeasurement(
					measurement);
			if (recordEntries.containsKey(device.id.value)) {
				recordEntries.put(device.id.value, device);
			} else {
				recordEntries.put(device.id.value, device);
			}
		}
	}

	/**
	 * With consecutiveScans 0 every window is followed by a gap of interval minus window. Outside
	 * a window, pending starts are cleared and rescheduled with the new timing. Inside a window,
	 * the new values take effect when ScanRestartTask calls scheduleRestart.
	 */
	public final void setScanTiming(long intervalMsec, int consecutiveScans) {
		scanInterval = intervalMsec;
		cycleCount = consecutiveScans;
		cyclePeriod = consecutiveScans;
		if (!restarting) {
			restartHandler.removeCallbacksAndMessages(null);
			scheduleRestart();
		}
	}
}
