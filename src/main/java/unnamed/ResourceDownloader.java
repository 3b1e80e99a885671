package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads map files from the positioning server and opens the stored copies. A map is stored
 * as {@code <mapId>_<version>.slm}. The server answers GET /mapversion with the newest version in
 * decimal and GET /map with the map document; any other status is an IOException.
 */
public class ResourceDownloader {

	/**
	 * Returns the newest version of the map that the server has.
	 */
	public int fetchLatestVersion(String mapUuid, String apiKey, String deviceId, int timeoutMs) throws IOException {
		HttpURLConnection conn = open("/mapversion", mapUuid, apiKey, deviceId, "", timeoutMs);
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			String text = body.toString("UTF-8").trim();
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				throw new IOException("Invalid map version: " + text);
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Stores the server's newest version of the map in dir and returns that version. The file is
	 * written under a temporary name first, so a broken download leaves no map file behind.
	 */
	public Integer download(String mapUuid, String apiKey, String deviceId, int timeoutMs, File dir) throws IOException {
		int version = fetchLatestVersion(mapUuid, apiKey, deviceId, timeoutMs);
		HttpURLConnection conn = open("/map", mapUuid, apiKey, deviceId, "&version=" + version, timeoutMs);
		File part = new File(dir, mapUuid + "_" + version + ".slm.part");
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
		} finally {
			conn.disconnect();
		}
		if (!part.renameTo(new File(dir, mapUuid + "_" + version + ".slm"))) {
			part.delete();
			throw new IOException("Cannot store map version " + version);
		}
		return version;
	}

	/**
	 * The version in a stored file name: the number after the last '_', or -1.
	 */
	public int parseVersion(String fileName) {
		int start = fileName.lastIndexOf('_') + 1;
		int end = fileName.endsWith(".slm") ? fileName.length() - 4 : fileName.length();
		try {
			return Integer.parseInt(fileName.substring(start, end));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Opens the stored file of the given version. A missing file leaves as FileNotFoundException
	 * without being declared.
	 */
	public InputStream openCached(String id, Integer version, File dir) {
		try {
			return new FileInputStream(new File(dir, id + "_" + version + ".slm"));
		} catch (IOException e) {
			throw ResourceDownloader.<RuntimeException>sneakyThrow(e);
		}
	}

	private static HttpURLConnection open(String path, String mapUuid, String apiKey, String deviceId,
			String extra, int timeoutMs) throws IOException {
		URL url = new URL(PositionConfig.getInstance().serverUrl + path
				+ "?mapId=" + URLEncoder.encode(String.valueOf(mapUuid), "UTF-8")
				+ "&custId=" + URLEncoder.encode(String.valueOf(apiKey), "UTF-8")
				+ "&deviceId=" + URLEncoder.encode(String.valueOf(deviceId), "UTF-8") + extra);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setUseCaches(false);
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		conn.connect();
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("Server answered " + status + " for " + path);
		}
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
