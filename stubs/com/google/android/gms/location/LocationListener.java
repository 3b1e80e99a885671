// Stand-in for com.google.android.gms.location.LocationListener of the old Google Play services
// library. Compiled with the main code, left out of the jar.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the locations of a location client.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
