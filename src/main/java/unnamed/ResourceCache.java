/*
 * Keeps downloaded map files, named with the map id, a version and the .slm suffix, in
 * app-internal storage. The constructor wipes every cached map when the stored SDK version is
 * absent or differs from the configured one. fetch asks the server for the newest version when a
 * network is connected, downloads it only when newer than the newest cached file, then deletes
 * older cached versions of that map. open reads a cached version from the same directory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvofen.location.LocationException;

import java.io.InputStream;

/**
 * Map file caching. Updates are saved to internal storage.
 */
public final class ResourceCache extends ResourceDownloader {

	private Context context;

	public ResourceCache(Context context) {
		this.context = context;

		// erase files for Downloaded maps from other SDK versions
		SharedPreferences preferences = PreferencesStore.getInstance(this.context).preferences;
		SdkVersion previous = null;
		String stored;
		// A missing or different stored version deletes every .slm file, and the current version
		// is then saved so the wipe runs once per version change.
		if (preferences.contains("SLSdkVersion") && (stored = preferences.getString("SLSdkVersion", null)) != null) {
			previous = new SdkVersion(stored);
		}
		SdkVersion configVersion = PositionConfig.getInstance().sdkVersion;
		if ((previous == null) || configVersion.compareTo(previous) != 0) {
			String[] fileList = this.context.fileList();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].endsWith(".slm")) {
					this.context.deleteFile(fileList[i]);
				}
			}


			SdkVersion currentVersion = PositionConfig.getInstance().sdkVersion;
			SharedPreferences.Editor editor = PreferencesStore.getInstance(this.context).preferences.edit();
			editor.putString("SLSdkVersion", currentVersion.toString());
			editor.commit();

		}
	}

	public final Integer fetch(String mapUuid, String apiKey, String deviceId) {
		try {
			// no internet no change ;->
			int latestOnline = -1;
			if (isOnline()) {
				// A map with a cached file gets a 5 s timeout, one without gets 20 s.
				int timeout = hasCached(mapUuid) ? 5 * 1000 : 20 * 1000;
				latestOnline = fetchLatestVersion(mapUuid, apiKey, deviceId, timeout);
			}

			Integer mapVersion = null;
			// latestOnline stays -1 when offline, so nothing is downloaded; e.g. online 4 over
			// cached 3 downloads, online 3 over cached 3 keeps the cache.
			if ((latestOnline >= 0) && (latestOnline > findLatestVersion(mapUuid))) {
				if (!isOnline()) {
					throw new LocationException("Not Connected to internet!");
				}
				int timeout = hasCached(mapUuid) ? 5 * 1000 : 20 * 1000;
				mapVersion = download(mapUuid, apiKey, deviceId, timeout, context.getFilesDir()).intValue();
			}

			// get the latest version
			if (mapVersion == null) {
				// Without a download this is the newest cached version, or -1 when no file for the
				// map exists.
				mapVersion = findLatestVersion(mapUuid);
			}

			// clear up
			int number = findLatestVersion(mapUuid);
			String[] files = context.fileList();
			for (int i = 0; i < files.length; i++) {
				if (files[i].contains(mapUuid) && files[i].endsWith(".slm")) {
					if (parseVersion(files[i]) < number) {
						context.deleteFile(files[i]);
					}
				}
			}
			return mapVersion;
		} catch (Throwable thrown) {
			// Every throwable, checked ones included, leaves fetch unchanged without being
			// declared.
			throw sneakyThrow(thrown);
		}
	}

	public final InputStream open(String id, Integer version) {
		return openCached(id, version, context.getFilesDir());
	}

	private boolean hasCached(String id) {
		// A cached file with version 0 counts as not cached.
		return (findLatestVersion(id) > 0);
	}

	private int findLatestVersion(String id) {
		int version;
		int result = -1;
		String[] files = context.fileList();
		for (int i = 0; i < files.length; i++) {
			// A file counts for the id when its name contains the id anywhere and ends in .slm.
			if (files[i].contains(id) && files[i].endsWith(".slm")) {
				if ((version = parseVersion(files[i])) > result) {
					result = version;
				}
			}
		}
		return result;
	}

	private boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean state = false;
		if (networkInfo != null && networkInfo.isConnected()) {
			state = true;
		}
		return state;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates as it is; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
