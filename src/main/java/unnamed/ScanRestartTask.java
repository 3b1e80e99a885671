/*
 * Closes a scan window. It stops the LE scan unless the limiter is discovering, clears restarting,
 * stamps lastScanTime, publishes the window's records, swaps in empty maps, and queues the next
 * window through scheduleRestart.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ScanRestartTask implements Runnable {
	private BleScanner scanner;

	ScanRestartTask(BleScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public final void run() {
		if (scanner.bluetoothAdapter.isEnabled()) {
			if (!scanner.scanLimiter.discovering) {
				scanner.bluetoothAdapter.stopLeScan(scanner.leCallback);
			}
		}

		// Cleared here so that a setScanTiming call between windows reschedules immediately.
		scanner.restarting = false;
		scanner.lastScanTime = System.nanoTime();

		// Hand the collected scan records to listeners and the logger, then
		// start with fresh maps
		synchronized (scanner) {
			// Beacons come first in the list, then named devices.
			List flatList = new ArrayList(scanner.deviceEntries.values());
			flatList.addAll(scanner.recordEntries.values());
			ListenerRegistry.notifyListeners(flatList);
			scanner.logger.logBeacons(scanner.lastScanTime,
					scanner.deviceEntries);
			scanner.logger.logWifi(scanner.lastScanTime, scanner.recordEntries);
			// The swap happens under the lock recordScan uses, so later records go only to the new
			// maps while the published ones stay untouched.
			scanner.deviceEntries = new HashMap<BeaconId, IBeaconMeasurement>();
			scanner.recordEntries = new HashMap<String, GenericBluetoothMeasurement>();
		}
		scanner.scheduleRestart();
	}
}
