/*
 * Drives repeated wifi scans through the system WifiManager. Each scan-result broadcast reaches
 * WifiScanReceiver, which calls scheduleNextScan. That posts a ScanTask on the handler after a
 * computed delay, and ScanTask calls startScan to close the loop. setScanInterval changes the
 * spacing and burst size. stop unregisters the receiver, cancels the timer, re-enables saved
 * networks and releases the wifi lock. WifiWatchdogTask shares lastScanStart and scanFailures.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Handler;

import java.util.List;
import java.util.Timer;

public final class WifiScanner {

    public List<WifiConfiguration> savedNetworks;
    public Context context;
    public WifiLock wifiLock = null;

    public Timer scanTimer;

    BeaconLogger log;
    PositionConfig config;

    public WifiManager wifiManager;

    public boolean scanning;
    public boolean notifyEnabled;

    public boolean reconnectAfterScan;

    public boolean hasScanned;

    public BroadcastReceiver scanReceiver;
    long lastResultTime;

    int scanFailures;

    /**
     * nanoTime of the latest startScan call; both scheduleNextScan and the watchdog measure from
     * it.
     */
    long lastScanStart;

    private Handler handler;

    long scanIntervalMs;
    /**
     * True from posting a ScanTask until that task runs.
     */
    boolean scheduled;

    private int burstRemaining;
    private int burstSize;

    public WifiScanner(Context context) {

        hasScanned = false;
        scanFailures = 0;

        lastResultTime = 0;
        lastScanStart = 0;

        scanning = false;
        notifyEnabled = false;
        reconnectAfterScan = false;

        scanTimer = null;

        scanReceiver = new WifiScanReceiver(this);

        log = BeaconLogger.getInstance();
        config = PositionConfig.getInstance();

        // A no-argument Handler binds to the constructing thread's Looper, where the ScanTasks
        // then run.
        handler = new Handler();
        scanIntervalMs = 0;
        scheduled = false;
        burstRemaining = 0;
        burstSize = 0;

        // Grab the wifi manager and store the context for later.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.context = context;
    }

    public static boolean isWifiEnabled(Context context) {

        // Grab a wifi manager.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // If we can actually get a valid manager, return status of enabled or
        // not. Otherwise return false.
        return wifiMgr != null ? wifiMgr.isWifiEnabled() : false;
    }

    public final void stop() {

        if (!scanning) {
            return;
        }

        context.unregisterReceiver(scanReceiver);

        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer.purge();
        }

        if (reconnectAfterScan && savedNetworks != null) {
            for (int i = 0; i < savedNetworks.size(); i++) {
                wifiManager.enableNetwork(
                        (savedNetworks.get(i)).networkId,
                        false
                );
            }
            wifiManager.reconnect();
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        scanning = false;
    }

    public final void startScan() {
        boolean scan_result = wifiManager.startScan();
        log.logMessage("wifi.startScan(): " + scan_result);
        lastScanStart = System.nanoTime();
    }

    /**
     * Within a burst the next scan starts at once. Otherwise the burst counter refills and the
     * delay is the larger of the interval left and a 600 ms floor since the last start. Example:
     * interval 30 000 with 2 000 ms elapsed gives 28 000, and interval 0 with 200 elapsed gives
     * 400. With burst 2, each cycle is two immediate rescans then one delayed scan.
     */
    final void scheduleNextScan() {

        long delay;

        if (burstRemaining > 0) {
            delay = 0;
            burstRemaining--;
        } else {
            burstRemaining = burstSize;
            long now = System.nanoTime();
            int elapsedMs = (int)((now - lastScanStart) / 1E6);
            long mandatory = Math.max(600 - elapsedMs, 0);
            long minInterval = Math.max(scanIntervalMs - elapsedMs, mandatory);
            delay = minInterval;
        }

        scheduled = true;
        handler.postDelayed(new ScanTask(this), delay);
    }

    public final void setScanInterval(long intervalMs, int burst) {
        scanIntervalMs = intervalMs;
        burstRemaining = burst;
        burstSize = burst;
        if (scheduled) {
            // Clearing every pending callback drops the old ScanTask, so the new timing applies
            // now rather than after the old delay.
            handler.removeCallbacksAndMessages(null);
            scheduleNextScan();
        }
    }
}
