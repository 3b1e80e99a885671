// Stand-in for com.google.android.gms.location.LocationRequest of the old Google Play services
// library, with only the members this project calls. Compiled with the main code, left out of the jar.
package com.google.android.gms.location;

/**
 * What a location client is asked for: how fast updates may come and at what power cost.
 */
public final class LocationRequest {

    /** No positioning of its own: the request only gets locations that others produce. */
    public static final int PRIORITY_NO_POWER = 105;

    private long mFastestInterval;
    private int mPriority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * The shortest time between two updates, in milliseconds.
     */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
