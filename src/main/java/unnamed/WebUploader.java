/*
 * Sends device info, location samples and wifi reports to three endpoints built from the
 * configured server URL, each over a fresh HTTP POST. Constructing it creates the location buffer
 * and report queue and starts a sender thread for each. Wifi and nav-state uploads are refused
 * until a device-info reply enables them; that reply also sets intervals or, when logging is off,
 * stops that side and clears its buffer. Subclasses decide whether the device is online.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public abstract class WebUploader {
	public DeviceInfo info;
	/**
	 * Read by the location upload thread, which exits once this is true and the buffer is empty.
	 */
	protected boolean stopped;
	protected boolean wifiStopped;
	public boolean locationUploadEnabled;
	public boolean scanUploadEnabled;
	/**
	 * Gates for uploadNavState and uploadWifi; both stay false until a device-info reply enables
	 * the matching logging.
	 */
	private boolean navStateOk;
	private boolean wifiOk; 
	public ReportQueue wifiBuffer;
	public LocationBuffer locationBuffer;
	private static String navStateUrl;
	private static String deviceInfoUrl;
	private static String wifiUrl;
	
	static {
		// Resolved once, when the class is loaded, so later changes to the configured server URL
		// do not reach these endpoints.
		navStateUrl = (PositionConfig.getInstance()).serverUrl+"/uploadnavstate";
		deviceInfoUrl = (PositionConfig.getInstance()).serverUrl+"/uploaddeviceinfo";
		wifiUrl = (PositionConfig.getInstance()).serverUrl+"/uploadwifi";
	}

	public WebUploader(DeviceInfo info) {
		super();
		this.stopped = false;
		this.wifiStopped = false;
		this.locationUploadEnabled = true;
		this.scanUploadEnabled = true;
		this.navStateOk = false;
		this.wifiOk = false;
		MathUtil.currentTimeMillisGmt();
		this.info = info;
		locationBuffer = new LocationBuffer();
		// The threads start before any subclass constructor has run; uploadNavState checks its
		// gate before calling isOnline, so those early calls return false without needing subclass
		// fields.
		new LocationUploadThread(this, locationBuffer);
		wifiBuffer = new ReportQueue();
		new WifiSendThread(this, wifiBuffer);
	}
	
	protected abstract boolean isOnline();
	
	public final void stopUploads() {
		this.stopped = true;
		this.wifiStopped = true;
	}
	
	/**
	 * Stamps the report's sent time just before writing and counts success only when the first
	 * eight bytes of the reply, read as a long, equal that stamp; a closed gate, offline state,
	 * mismatch or I/O failure returns false.
	 */
	boolean uploadWifi(WifiReport report) {

		if (!this.wifiOk)
			return (false);

		if(!isOnline())
			return false;
		
		HttpURLConnection conn = null;

		try {
			URL url = new URL(wifiUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			conn.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
			conn.setReadTimeout(10000);
			conn.connect();

			OutputStream outputStream = conn.getOutputStream();				
			report.sentTime = MathUtil.currentTimeMillisGmt();
			report.writeTo(outputStream);

			outputStream.flush();
			outputStream.close();

			DataInputStream inputStream = new DataInputStream(conn.getInputStream());
			long returnValue = inputStream.readLong();
			
			inputStream.close();
			if (returnValue == report.sentTime)
				return (true);
			else
				return (false);			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} 
		
		catch (ProtocolException e) {
		 	e.printStackTrace();
		} 
		
		catch (IOException e) {
		 	e.printStackTrace();
		}
		
		finally {
			if (conn != null)
				conn.disconnect();
		}

		return (false);
	}
	
	/**
	 * Writes the device record as UTF-8 JSON with a newline between fields, then parses the reply
	 * as a tracking configuration. Success means the reply's checksum equals the sent time; a
	 * reply that fails to parse leaves the gates unchanged and returns false.
	 */
	boolean uploadDeviceInfo(DeviceInfo info)
	{
		if(!isOnline())
			return false;

		HttpURLConnection conn = null;
		boolean uploaded = false;

		try {
			URL url = new URL(deviceInfoUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			conn.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
			conn.setReadTimeout(10000);
			conn.connect();

			OutputStream outStream = conn.getOutputStream();
			// Stamped here as well as by the caller, so the value compared with the checksum is
			// the one actually written.
			info.refreshSentTime();
			
			JsonWriter jWriter = new EncodingStreamFactory().createGenerator(outStream, CharsetName.UTF8);
	
			jWriter.writeStartObject();
				jWriter.writeField("sentTime", info.sentTime.longValue());
				jWriter.writeRaw("\n");
				jWriter.writeField("startTime", info.startTime.longValue());
				jWriter.writeRaw("\n");
				jWriter.writeField("userId", info.deviceId);
				jWriter.writeRaw("\n");
				jWriter.writeField("deviceId", info.deviceId);
				jWriter.writeRaw("\n");
				jWriter.writeField("custId", info.customerId);
				jWriter.writeRaw("\n");
				jWriter.writeField("mapId", info.mapId);
				jWriter.writeRaw("\n");
				jWriter.writeField("mapVersion", info.mapVersion.intValue());
				jWriter.writeRaw("\n");
				jWriter.writeField("mapVersionId", info.mapVersionId);
				jWriter.writeRaw("\n");
				jWriter.writeField("subMapId", info.subMapId.value);
				jWriter.writeRaw("\n");
				jWriter.writeField("subMapType", info.subMapType.label);
				jWriter.writeRaw("\n");
				jWriter.writeField("sdkVersion", info.sdkVersion);
				jWriter.writeRaw("\n");
				jWriter.writeField("phoneManufacturer", info.phoneManufacturer);
				jWriter.writeRaw("\n");
				jWriter.writeField("phoneModel", info.phoneModel);
				jWriter.writeRaw("\n");
				jWriter.writeField("phoneProduct", info.phoneProduct);
				jWriter.writeRaw("\n");
				jWriter.writeField("phoneFingerprint", info.phoneFingerprint);
			jWriter.writeEndObject();

			jWriter.close();
			outStream.flush();
			outStream.close();

			DataInputStream inputStream = new DataInputStream(conn.getInputStream());			
			TrackingConfig additionalInfo = null; 

			try
			{
				additionalInfo = TrackingConfig.parseConfig(inputStream);
			}
			catch(Exception deviceInfoParseException)
			{
				deviceInfoParseException.printStackTrace();
			}

			inputStream.close();
	
			if(additionalInfo != null)
			{
				uploaded = info.sentTime.longValue() == additionalInfo.checksum;

				// Opens the nav-state gate and takes the server's sampling interval as the
				// buffer's base interval.
				if (additionalInfo.logLocation == true)
				{
					this.navStateOk = true;
					this.locationBuffer.baseIntervalMillis = additionalInfo.locUpdateInterval;
				}
				else
				{
					// With stopped set and the buffer cleared, the location upload loop's
					// condition fails on its next check.
					this.locationUploadEnabled = false;
					this.navStateOk = false;
					this.stopped = true;
					locationBuffer.samples.clear();
				}
				
				if(additionalInfo.logWifi == true)
				{
					this.wifiOk = true;
					this.wifiBuffer.minIntervalMs = additionalInfo.wifiUpdateInterval;
				}
				else	
				{
					this.scanUploadEnabled = false;
					this.wifiOk = false;
					this.wifiStopped = true;
					this.wifiBuffer.clear();
				}
			}

		} 

		catch (MalformedURLException e) {
			e.printStackTrace();
		}	

		catch (ProtocolException e) {
			e.printStackTrace();
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		finally {
			if (conn != null)
				conn.disconnect();
		}

		return (uploaded);
	}

	/**
	 * Uses the same acknowledgement as uploadWifi: the sent time is restamped before the gzip JSON
	 * body is written, and the server must return it as an eight-byte long.
	 */
	boolean uploadNavState(NavStateUpload upload) {

		if (!this.navStateOk)
			return (false);

		if(!isOnline())
			return false;

		HttpURLConnection conn = null;

		try {

			URL url = new URL(navStateUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			conn.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
			conn.setReadTimeout(10000);
			conn.connect();

			OutputStream outputStream = conn.getOutputStream();
			
			upload.sentTime = MathUtil.currentTimeMillisGmt();
			upload.writeTo(outputStream);

			outputStream.flush();
			outputStream.close();

			DataInputStream inputStream = new DataInputStream(conn.getInputStream());
			long returnValue = inputStream.readLong();
			
			inputStream.close();
			if (returnValue == upload.sentTime)
				return (true);
			else
				return (false);
		} 

		catch (MalformedURLException e) {
			e.printStackTrace();
		}	

		catch (ProtocolException e) {
			e.printStackTrace();
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		finally {
			if (conn != null)
				conn.disconnect();
		}

		return (false);
	}
}
