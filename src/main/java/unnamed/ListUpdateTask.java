package unnamed;

import java.util.ArrayList;

/**
 * Passes a WiFi list from onItems to onWifiScans on the worker thread.
 */
final class ListUpdateTask implements Runnable {

	private ArrayList wifi;
	private LocationUpdater owner;

	ListUpdateTask(LocationUpdater owner, ArrayList wifi) {
		this.owner = owner;
		this.wifi = wifi;
	}

	@Override
	public final void run() {
		owner.onWifiScans(wifi);
	}
}
