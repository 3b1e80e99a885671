package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the SDK's shared preferences (the stored SDK version and the device id).
 */
public final class PreferencesStore {
	private static PreferencesStore instance;

	public final SharedPreferences preferences;

	private PreferencesStore(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("SLPreferences", Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesStore getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesStore(context);
		}
		return instance;
	}
}
