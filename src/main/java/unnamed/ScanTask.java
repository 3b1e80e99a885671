/*
 * Posted by scheduleNextScan; clears the pending flag, then starts a wifi scan.
 */
package unnamed;

final class ScanTask implements Runnable {

    private WifiScanner scanner;

    ScanTask(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        scanner.scheduled = false;
        scanner.startScan();
    }

}
