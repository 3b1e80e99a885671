/*
 * Updates a shared BleState from Bluetooth broadcasts. Discovery started and finished events
 * change the discovery fields only for a discovery the state began itself, and adapter state
 * changes record timestamps. A STATE_ON that arrives when turning-on followed off within 600 ms,
 * on API 18 or later, counts as an enable. It then starts discovery if none of the state's own is
 * running and saves if the last save is stale.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Date;

final class BleStateReceiver extends BroadcastReceiver {

    private BleState state;

    BleStateReceiver(BleState state) {
        this.state = state;
    }

    public final void onReceive(Context context, Intent intent) {

        final long QUICK_DISCOVERY_FAILURE_THRESHOLD = 600;

        String action = intent.getAction();
        // Our own discovery finished: forget the devices seen.
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            // Without this check, a discovery started elsewhere would also wipe the seen set.
            if (this.state.discovering) {
                this.state.seenDevices.clear();
                this.state.discovering = false;
            }
        }

        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            if (this.state.discovering) {
                this.state.discoveryStarted = true;
            }
        }

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            switch (intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_OFF:
                    this.state.offTime = new Date().getTime();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    this.state.turningOnTime = new Date().getTime();
                    break;
                case BluetoothAdapter.STATE_ON:
                    // Example: off at 10 000 ms and turning on at 10 400 gives 400, under the
                    // threshold. Both stamps start at 0, so before any STATE_OFF the difference is
                    // the raw turning-on time, far above it.
                    long elapsedTime = (this.state.turningOnTime - this.state.offTime);
                    if (elapsedTime < QUICK_DISCOVERY_FAILURE_THRESHOLD) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            this.state.seenDevices.size();
                            this.state.lastEnabledTime = new Date().getTime();
                            this.state.enableCount++;
                            if (!this.state.discovering) {
                                this.state.startDiscovery();
                            }
                            this.state.saveIfStale();
                        }
                    }

                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;
                case BluetoothAdapter.ERROR:
                    break;
            }
        }

    }
}
