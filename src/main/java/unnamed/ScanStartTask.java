/*
 * Posted by scheduleRestart; opens the next scan window through startScan.
 */
package unnamed;

final class ScanStartTask implements Runnable {

	private BleScanner scanner;

	ScanStartTask(BleScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public final void run() {
		scanner.startScan();
	}
}
