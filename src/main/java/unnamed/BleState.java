/*
 * Tracks Bluetooth adapter state and a set of seen device strings, and keeps counters and that set
 * in a private app file. The constructor builds a BleStateReceiver around this object, which
 * updates the shared fields as broadcasts arrive, and then loads any saved values. startDiscovery
 * launches adapter discovery along with a timeout task. save, called directly or through
 * saveIfStale, writes the state in the same line order that load reads it.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class BleState {

    public Context context;
    public final BroadcastReceiver stateReceiver;

    /**
     * True while a discovery started by startDiscovery runs; the receiver clears the device set
     * only when this is set.
     */
    boolean discovering;

    /**
     * offTime and turningOnTime are wall-clock milliseconds stamped by the receiver, and their
     * difference decides whether STATE_ON counts as an enable.
     */
    long offTime;
    long turningOnTime;
    long lastEnabledTime;
    int enableCount;
    Set<String> seenDevices;

    private Runnable discoveryTimeoutTask;
    private int discoveryAttempts;
    private long lastSaveTime;
    boolean discoveryStarted;
    private boolean bluetoothWasOn;


    public BleState(Context context) {
        discovering = false;
        discoveryStarted = false;
        offTime = 0;
        turningOnTime = 0;
        lastEnabledTime = 0;
        enableCount = 0;
        this.context = null;
        seenDevices = new HashSet<String>();
        discoveryTimeoutTask = new CancelDiscoveryTask(this);
        discoveryAttempts = 0;
        bluetoothWasOn = false;
        lastSaveTime = 0;

        stateReceiver = new BleStateReceiver(this);

        // Grab an application context.
        this.context = context.getApplicationContext();
        load();
    }

    /**
     * lastSaveTime starts at 0, so the first call always saves. With a save at t=100 000, a call
     * at 150 000 is skipped and one at 161 000 writes.
     */
    final void saveIfStale() {
        final long staleAge = 60000;
        Date now = new Date();
        if (now.getTime() - lastSaveTime > staleAge) {
            save();
        }
    }

    final void startDiscovery() {
        // Counted on every call, even when the adapter is already discovering and nothing starts.
        discoveryAttempts++;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isDiscovering()) {
            discovering = true;
            // Stays false until the receiver sees ACTION_DISCOVERY_STARTED for this discovery.
            discoveryStarted = false;
            adapter.startDiscovery();
            // Run the discovery timeout task on its own thread.
            new Thread(discoveryTimeoutTask).start();
        }
    }


    public final void save() {
        OutputStreamWriter out = null;
        // Stamped before writing, so a write that fails still restarts the 60-second window of
        // saveIfStale.
        lastSaveTime = new Date().getTime();
        try {
            out = new OutputStreamWriter(context.openFileOutput(
                    "BLEState.txt",
                    Context.MODE_PRIVATE));
            // Line order is last enable time, enable count, discovery attempts, a 1/0 flag, then
            // one device per line; load depends on this order.
            out.write(this.lastEnabledTime + "\n");
            out.write(this.enableCount + "\n");
            out.write(this.discoveryAttempts + "\n");
            if (this.bluetoothWasOn) {
                out.write("1\n");
            } else {
                out.write("0\n");
            }

            synchronized (this.seenDevices) {
                Iterator<String> iter = this.seenDevices.iterator();
                while (iter.hasNext()) {
                    out.write(iter.next());
                    out.write("\n");
                }
            }
        } catch (IOException e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * A missing file leaves the constructor defaults. A malformed number stops reading there but
     * keeps the values parsed before it. Devices are added to the existing set.
     */
    private void load() {
        BufferedReader in = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(
                            context.openFileInput("BLEState.txt")));
            String s = in.readLine();
            if (s != null) {
                this.lastEnabledTime = Long.parseLong(s);
            }
            s = in.readLine();
            if (s != null) {
                this.enableCount = Integer.parseInt(s);
            }
            s = in.readLine();
            if (s != null) {
                this.discoveryAttempts = Integer.parseInt(s);
            }
            s = in.readLine();
            if (s != null) {
                // Any fourth line other than "1" reads as false.
                this.bluetoothWasOn = false;
                if (s.equals("1")) {
                    this.bluetoothWasOn = true;
                }
            }
            while ((s = in.readLine()) != null) {
                this.seenDevices.add(s);
            }
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
