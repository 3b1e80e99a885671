// Stand-in for com.google.android.gms.common.GooglePlayServicesClient of the old Google Play services
// library: its two callback interfaces, the members this project calls. Compiled with the main code,
// left out of the jar.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of Play services, told through callbacks when it connects or fails to.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
