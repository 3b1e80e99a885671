/*
 * Holds an optional BleScanner built from the given Android context and forwards scan interval and
 * consecutive-scan count to it; the public scanner field stays null when none is created.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public final class WifiScanGate
{
   public BleScanner scanner = null;

   public WifiScanGate(Context context)
   {
      // Below API level 18 no scanner is created and setScanTiming does nothing.
      if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
      {
         return;
      }

      scanner = new BleScanner(context);
   }

   public final void setScanTiming(long intervalMsec, int consecutiveScans)
   {
      if ( scanner != null)
      {
         scanner.setScanTiming(intervalMsec, consecutiveScans);
      }
   }
}
