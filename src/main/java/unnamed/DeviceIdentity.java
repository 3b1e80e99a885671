package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation: a random UUID made on first use and kept in the SDK's
 * preferences, so every upload and map download carries the same id.
 */
public final class DeviceIdentity {
	private static DeviceIdentity instance;

	private final String id;

	private DeviceIdentity(Context context) {
		SharedPreferences preferences = PreferencesStore.getInstance(context).preferences;
		String stored = preferences.getString("SLDeviceId", null);
		if (stored == null) {
			stored = UUID.randomUUID().toString();
			preferences.edit().putString("SLDeviceId", stored).commit();
		}
		id = stored;
	}

	public static synchronized DeviceIdentity getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceIdentity(context);
		}
		return instance;
	}

	public final String getId() {
		return id;
	}
}
