/*
 * Waits five seconds on the running thread, then stops any Bluetooth device discovery under way on
 * the default adapter. If the wait is interrupted, the cancel is skipped.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

final class CancelDiscoveryTask implements Runnable {
	private BleState owner;

	CancelDiscoveryTask(BleState owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException exception) {
			return;
		}
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter.isDiscovering()){
			adapter.cancelDiscovery();
		}
	}
}
