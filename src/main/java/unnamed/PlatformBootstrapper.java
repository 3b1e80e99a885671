/*
 * Creating this object only forces BeaconLogger's singleton into existence; the context is not
 * used.
 */
package unnamed;

import android.content.Context;

public final class PlatformBootstrapper {

	public PlatformBootstrapper(Context context) {
		BeaconLogger.getInstance();
	}
}
