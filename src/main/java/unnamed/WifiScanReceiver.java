package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles scan-result broadcasts. It logs the results, converts them, hands them on and schedules
 * the next scan.
 */
final class WifiScanReceiver extends BroadcastReceiver {

    private WifiScanner scanner;

    WifiScanReceiver(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Grab the current scan results
        List<ScanResult> scanResults = scanner.wifiManager.getScanResults();

        // Consistently, grab the current time
        long now = System.nanoTime();
        // Both clocks are read once, so every measurement in this batch shares the same
        // timestamps.
        long nowMs = MathUtil.currentTimeMillisGmt();

        // Log all of the scan results, if we're told to
        BeaconLogger log = scanner.log;
        if (log.state.equals(ServiceState.RUNNING) && log.logScope.equals(LogScope.ALL)) {
            for (int i = 0; i < scanResults.size(); ++i) {
                ScanResult sr = scanResults.get(i);
                log.writer.println(String.format("$AWFI %d %s %d \"%s\" \"%s\" %d", now, sr.BSSID,
                        sr.level, sr.SSID, sr.capabilities, sr.frequency));
            }
        }

        // Log the current connection info
        WifiInfo info = scanner.wifiManager.getConnectionInfo();
        scanner.log.logMessage(info.toString());

        // Now convert the scan results to a more useful format
        ArrayList<WifiMeasurement> measurements = new ArrayList<WifiMeasurement>();
        Iterator<ScanResult> iter = scanResults.iterator();
        while (iter.hasNext()) {
            ScanResult result = iter.next();
            // The configured offset is added in place to the level of each object returned by
            // getScanResults, before conversion.
            result.level += scanner.config.wifiLevelOffset;
            WifiScanResultMeasurement measurement = new WifiScanResultMeasurement(now, nowMs, result);
            measurements.add(measurement);
        }

        if (scanner.notifyEnabled) {
            // Hand the converted measurements on.
            ItemsHub.notifyItems(measurements);
        }

        // Every result schedules the next scan, so scanning runs as a chain of result, then delay,
        // then scan.
        scanner.scheduleNextScan();

        // Set after scheduling, so scheduleNextScan still sees the previous result time.
        scanner.lastResultTime = now;
    }
}
