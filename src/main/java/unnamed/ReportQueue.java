package unnamed;

import com.dorvofen.location.LocationStatus;

import java.util.ArrayList;

/**
 * A utility class for holding several reports before sending them to a server. Its main function is
 * to prevent the SendWifi thread from sending reports too frequently
 * 
 */
public final class ReportQueue
{
    /**
     * List of reports to send
     */
    private ArrayList<WifiReport> batches;
    /**
     * The minimum interval, in ms, between two reports added to the queue.
     */
    int                 minIntervalMs = 2000;
    /**
     * The time of the last insertion to the queue, in ms UTC
     */
    private long        lastAddTime   = MathUtil.currentTimeMillisGmt();

    private PositionConfig config;

    /**
     * Creates a queue with default parameters: max total size of queue: 100 entries min interval
     * between sends: 2 seconds
     */
    public ReportQueue()
    {
        batches = new ArrayList<WifiReport>();
        config = PositionConfig.getInstance();
    }

    /**
     * Blocks until there is a suitable batch ready to be taken. If there are ready batches
     * immediately returns one of them.
     * 
     * @return The first available batch
     */
    public final synchronized WifiReport take()
    {
        // Waits only while the queue is empty and returns the head without removing it. The caller
        // removes it with removeFirst after a successful send. An interrupt does not end the wait;
        // it is set again on the thread before returning.
        boolean interrupted = false;
        while(batches.isEmpty())
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                interrupted = true;
            }
        }
        if(interrupted)
            Thread.currentThread().interrupt();
        return batches.get(0);
    }
    
    
    public final synchronized void removeFirst(){
    	    batches.remove(0);
    }
    

    /**
     * Adds the report iff the location status is confirmed and enough time has passed from the
     * previous added report.
     * <p>
     * If the pending reports are full, the oldest one after the head is removed before the new one
     * is added.
     * 
     * @param report The report to be added
     */
    public final synchronized void add(final WifiReport report, LocationStatus locationStatus)
    {
        // Rejected reports do not update lastAddTime, so the interval counts from the last
        // accepted report. Example: accepted at 0 ms, then offered at 1500 and 2500 ms: the first
        // is dropped, the second kept. lastAddTime starts at construction, so reports within 2000
        // ms of it are dropped as well.
        long now = MathUtil.currentTimeMillisGmt();
        final long elapsed = now - lastAddTime;
        if(!locationStatus.equals(LocationStatus.CONFIRMED)){	
        	// reports are only queued for confirmed locations
        }else if(elapsed >= minIntervalMs){
        	
        	// Caps the queue at 100 reports.
        	if(size() >= 100){
        		// the queue is full, drop the oldest report after the head, which take may have
        		// handed to the sender
        		batches.remove(1);
        	}
        	batches.add(report);
            lastAddTime = now;
            // Wakes one thread blocked in take.
            notify();
            
        }   
    }

    /**
     * @return how many elements there are in the queue
     */
    public final synchronized int size()
    {
        return batches.size();
    }

    /**
     * Removes all batches from the queue
     */
    public final synchronized void clear()
    {
        batches.clear();
    }



}
