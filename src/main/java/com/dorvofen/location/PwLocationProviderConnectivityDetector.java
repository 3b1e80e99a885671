/*
 * Gives location providers two radio checks. Bluetooth counts only when a default adapter exists
 * and is enabled. Wi-Fi counts only when the system reports Wi-Fi network info and that network is
 * connected or connecting.
 */
package com.dorvofen.location;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a location provider which radios it can use.
 */
public class PwLocationProviderConnectivityDetector {

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isWifiConnectedOrConnecting(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnectedOrConnecting();
    }
}
