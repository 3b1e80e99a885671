package unnamed;

import android.content.Context;

/**
 * Initializes the text logging module.
 */
public final class PlatformBootstrapperAlt {

	/**
	 * Creates the BeaconLogger instance on construction; the context is unused.
	 */
	public PlatformBootstrapperAlt(Context context) {
		BeaconLogger.getInstance();
	}
}
