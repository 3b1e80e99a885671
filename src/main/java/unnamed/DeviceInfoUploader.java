/*
 * Gives the web uploader an Android connectivity check and builds its device record from the build
 * properties, with a placeholder sub-map id and an undefined path type.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class DeviceInfoUploader extends WebUploader {
	private Context context;
	
	public DeviceInfoUploader(Context context, String uid, String mapId, Integer mapVersion, String mapVersionId, String custId) {
		super(new DeviceInfo(uid, custId, mapId, mapVersion, mapVersionId, new StringId("missing"),
							 PathType.UNDEFINED, PositionConfig.getInstance().sdkVersion, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.FINGERPRINT,
							 MathUtil.currentTimeMillisGmt()));
		this.context = context;
	}
	
	@Override
	protected final boolean isOnline() {
		ConnectivityManager cm =
    		(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Reports online only when an active network exists and is connected; a null active
		// network counts as offline.
		if (netInfo != null && netInfo.isConnected())
			return (true);
		else
			return (false);
	}
	
}
