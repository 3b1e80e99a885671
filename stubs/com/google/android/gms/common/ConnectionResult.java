// Stand-in for com.google.android.gms.common.ConnectionResult of the old Google Play services
// library, with only the members this project calls. Compiled with the main code, left out of the jar.
package com.google.android.gms.common;

/**
 * The outcome of connecting a Play services client.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Whether the user can resolve the failure. The stand-in has no resolution screens.
     */
    public boolean hasResolution() {
        return false;
    }
}
