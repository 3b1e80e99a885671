package unnamed;

import android.content.Context;
import android.os.Build;

public final class WifiScanGate
{
   public BleScanner scanner = null;

   public WifiScanGate(Context context)
   {
      // Below API level 18 no scanner is created and recordTimestamp does nothing.
      if ( Build.VERSION.SDK_INT < 18)
      {
         return;
      }

      scanner = new BleScanner(context);
   }

   public final void recordTimestamp(long timestamp, int rssi)
   {
      if ( scanner != null)
      {
         scanner.setScanTiming(timestamp, rssi);
      }
   }
}
