/*
 * Runs a background loop that drains the location buffer through the uploader until uploads are
 * stopped and the buffer is empty. A full batch of 25 goes first; otherwise, or if the batch
 * fails, the first sample is sent alone, blocking until one exists. A failed single upload waits
 * ten seconds before the next try.
 */
package unnamed;

final class LocationUploadThread implements Runnable {
	
	private LocationBuffer buffer;
	private WebUploader uploader;
	
	public LocationUploadThread (WebUploader uploader, LocationBuffer buffer) {
		
		this.uploader = uploader;
		this.buffer = buffer;
		Thread thread = new Thread (this, "WebLogger thread");
		thread.start();
	}

	public final void run() {
		
		while (!uploader.stopped || buffer.size() > 0) {
			
			if (buffer.size() >= 5*5) {
				if (uploader.uploadNavState(new NavStateUpload(buffer.getBatch(),
															   uploader.info.deviceId,
															   uploader.info.mapId,
															   uploader.info.customerId,
															   uploader.info.mapVersionId,
															   (PositionConfig.getInstance()).sdkVersion))) {
					buffer.dropBatch();
					continue;
				}
			}
			
			if(uploader.uploadNavState(new NavStateUpload(buffer.awaitFirst(),
														  uploader.info.deviceId,
														  uploader.info.mapId,
														  uploader.info.customerId,
														  uploader.info.mapVersionId,
														  (PositionConfig.getInstance()).sdkVersion))) {
				
				buffer.dropFirst();
			}
			else {
				try {
					
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
			}
		}
	}
	
}
