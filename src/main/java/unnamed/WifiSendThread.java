/*
 * Drains a ReportQueue on its own thread. It uploads the head report and removes it only after a
 * successful upload.
 */
package unnamed;

final class WifiSendThread implements Runnable
{

    private ReportQueue queue;
    private WebUploader owner;

    public WifiSendThread(WebUploader owner, ReportQueue queueToSendFrom)
    {
        this.owner = owner;
        this.queue = queueToSendFrom;
        new Thread(this, "SendWifi thread").start();
    }

    public final void run()
    {
        // Keeps running until stopped and the queue is empty. A failed upload is retried after 10
        // s.
        while(!owner.wifiStopped || queue.size() > 0)
        {
            WifiReport report = queue.take();
            if(owner.uploadWifi(report))
            {
                queue.removeFirst();
            }
            else
            {
                try
                {
                    Thread.sleep(10000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
