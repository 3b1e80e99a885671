/*
 * Timestamps each LE advertisement with monotonic nanoseconds and GMT milliseconds, packs it into
 * a BluetoothMeasurement, and hands it to a DeviceRecordTask on a new thread so the callback
 * returns quickly.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class ScanCallback implements BluetoothAdapter.LeScanCallback {
	final BleScanner scanner;

	ScanCallback(BleScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		long timeNanos = System.nanoTime();
		long timeMillis = MathUtil.currentTimeMillisGmt();

		final BluetoothMeasurement m = new BluetoothMeasurement(timeNanos,
				timeMillis, device.getName(), device.getAddress(), rssi,
				device.getType(), scanRecord);

		// Starts one thread per advertisement; recordScan's lock serialises their writes to the
		// maps.
		new Thread(new DeviceRecordTask(this, device, m)).start();

	}
}
