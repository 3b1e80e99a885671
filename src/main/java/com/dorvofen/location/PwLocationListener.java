package com.dorvofen.location;

import android.location.Location;

/**
 * Receives the locations of a location provider, or the reason it cannot deliver them.
 */
public interface PwLocationListener {

    void onLocationChanged(Location location);

    void onLocationUpdateFailed(PwLocationUpdateResult result);
}
