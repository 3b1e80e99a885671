/*
 * Starts its own thread on construction and retries the device-info upload every ten seconds,
 * refreshing the sent time before each attempt, until the uploader reports success.
 */
package unnamed;

public final class DeviceInfoThread implements Runnable {

	private DeviceInfo info;
	private WebUploader uploader;
	
	public DeviceInfoThread (WebUploader uploader, DeviceInfo info) {
		this.uploader = uploader;
		this.info = info;
		Thread thread = new Thread (this, "DeviceInfo thread");
		thread.start();
	}
	
	@Override
	public final void run() {
		
		while(true) {			
			this.info.refreshSentTime();
			if (uploader.uploadDeviceInfo(info))
				break;
			
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
