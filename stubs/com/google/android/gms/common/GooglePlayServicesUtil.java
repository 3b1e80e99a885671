// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of the old Google Play services
// library, with only the members this project calls. Compiled with the main code, left out of the jar.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Checks for Play services. In the stand-in the host is always present.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * True for the codes the user can fix: service missing (1), update required (2), disabled (3)
     * and invalid (9).
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }
}
