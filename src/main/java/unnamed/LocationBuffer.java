/*
 * Buffers confirmed location samples for the upload thread, which reads them one at a time or in
 * batches of 25. addSample stores a sample only when enough time has passed since the last stored
 * one, then wakes a waiting reader; steps counted in between are summed into the next stored
 * sample. At 4000 samples about half are merged away and the interval doubles, and it resets once
 * the buffer is back to 25 or fewer.
 */
package unnamed;

import java.util.ArrayList;

import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.LocationStatus;

public final class LocationBuffer {
	ArrayList<LocationSample> samples;
	int baseIntervalMillis;
	private int intervalMultiplier;
	private long lastSampleTime;
	private int stepCount;
	private PositionConfig settings;
	
	public LocationBuffer()
	{
		super();
		settings = PositionConfig.getInstance();
		baseIntervalMillis = 2000;
		intervalMultiplier = 1;
		lastSampleTime = MathUtil.currentTimeMillisGmt();
		stepCount = 0;
		samples = new ArrayList<LocationSample>();
	}
		
	/**
	 * Waits only while the buffer is empty. addSample calls notify after each stored sample. An
	 * interrupt does not end the wait; it is set again on the thread before returning.
	 */
	public final synchronized LocationSample awaitFirst() {
		boolean interrupted = false;
		while (samples.isEmpty())
			try {
			    wait();
			}
			catch (InterruptedException e) 
			{
				interrupted = true;
			}
		if (interrupted)
			Thread.currentThread().interrupt();
		return (samples.get(0));
	}
	
	public final synchronized ArrayList<LocationSample> getBatch() {
		if (samples.size() < 5*5)
			return (null);
		ArrayList<LocationSample> batch = new ArrayList<LocationSample>();
		batch.ensureCapacity(5*5);
		for (int i=0; i<5*5; i++)
			batch.add(samples.get(i));
		return batch;
	}
	
	public final synchronized void dropFirst() {
		samples.remove(0);
	}
	
	// Thins out the buffer by removing every other sample, keeping their step counts
	private synchronized void mergeSamples () {
		// Walks back from the last index two at a time, removing each visited sample and adding
		// its steps to the sample after it; the last sample's steps go to the running count.
		// Example: with five samples, indexes 4, 2 and 0 are removed and 1 and 3 remain.
		int last = samples.size()-1;
		stepCount += samples.get(last).steps;
		for (int i = last; i >= 0; i-=2) {
			if (i < last)
			{
				LocationSample nextSample = samples.get(i+1);
				nextSample.steps += samples.get(i).steps;
			}
			samples.remove(i);
		}
	}
	
	public final synchronized void dropBatch() {
		if (samples.size() < 5*5)
			return;
		
		for (int i=0; i<5*5; i++)
			samples.remove(0);
	}
	
	public final synchronized void addSample (long time, SLCoordinate3D coord, double uncertaintyRadius, double heading, LocationStatus status, PositionSource source) {
		
		if(size()<=5*5) 
			intervalMultiplier = 1;
		// Step counts are taken before the confirmed check, so steps seen with rejected fixes
		// carry into the next stored sample.
		if (source.equals(PositionSource.STEP))
			++stepCount;
		long timeSince = time-lastSampleTime;
		if(!status.equals(LocationStatus.CONFIRMED)) 
		{
			return; // Filter out unconfirmed/raw coordinates
		}
		
		if (timeSince >= (baseIntervalMillis * intervalMultiplier)) {
			if (size ()>= 4000){
				mergeSamples();
				intervalMultiplier *=2;
			}					
			LocationSample sample = new LocationSample(time, coord, uncertaintyRadius, heading, stepCount);
			samples.add(sample);
			lastSampleTime = time;
			stepCount = 0;
			notify();
		}
	}
	
	public final synchronized int size () {
		return (samples.size());
	}
}
