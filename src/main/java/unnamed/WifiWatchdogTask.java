/*
 * Timer check that restarts a wifi scan when none has started for the interval plus 5 s, such as
 * 35 s with a 30 s interval. On the fourth overdue check in a row it notifies ItemsHub, if
 * notifications are enabled, and sets hasScanned so this happens only once.
 */
package unnamed;

import java.util.TimerTask;

public final class WifiWatchdogTask extends TimerTask {

    private WifiScanner scanner;

    public WifiWatchdogTask(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {

        long scanElapsed = System.nanoTime() - scanner.lastScanStart;
        if (scanElapsed > (scanner.scanIntervalMs + 5000) * 1E6) {

            // No scan finished in time: start a new one.
            scanner.startScan();

            if (scanner.scanFailures >= 3 && !scanner.hasScanned && scanner.notifyEnabled) {
                ItemsHub.notifyUpdated();
                scanner.hasScanned = true;
            }

            scanner.scanFailures++;

        } else {
            scanner.scanFailures = 0;
        }
    }

}
