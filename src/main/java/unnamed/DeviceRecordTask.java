/*
 * Handles one advertisement on its own thread. It adds the address to the limiter's seenDevices
 * set. Once the set holds more than 990 addresses and no discovery is running, it stops LE
 * scanning, starts discovery and calls saveIfStale. It then hands the measurement to recordScan.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class DeviceRecordTask implements Runnable {
	private ScanCallback callback;
	private BluetoothDevice device;
	private BluetoothMeasurement bluetoothMeasurement;

	DeviceRecordTask(ScanCallback callback, BluetoothDevice device,
			BluetoothMeasurement bluetoothMeasurement) {
		this.callback = callback;
		this.device = device;
		this.bluetoothMeasurement = bluetoothMeasurement;
	}

	@Override
	public final void run() {
		final BleState limiter = callback.scanner.scanLimiter;
		final BluetoothAdapter.LeScanCallback cb = callback.scanner.leCallback;
		// Locking the set serialises the add and the size check across the threads that
		// ScanCallback starts.
		synchronized (limiter.seenDevices) {
			limiter.seenDevices.add(device.getAddress());
			if (limiter.seenDevices.size() > 990 && !limiter.discovering) {
				BluetoothAdapter.getDefaultAdapter().stopLeScan(cb);
				limiter.startDiscovery();
				limiter.saveIfStale();
			}
		}
		// Runs outside the set's lock; recordScan takes the scanner's own lock instead.
		callback.scanner.recordScan(bluetoothMeasurement);
	}
}
