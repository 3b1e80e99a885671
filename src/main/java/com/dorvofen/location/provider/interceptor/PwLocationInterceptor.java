package com.dorvofen.location.provider.interceptor;

import android.location.Location;

import com.dorvofen.location.PwLocationListener;

/**
 * Stands between a location provider and its listener. This one passes each location on
 * unchanged; a subclass may change or hold back locations.
 */
public class PwLocationInterceptor {

    private PwLocationListener mPwLocationListener;

    public void setPwLocationListener(PwLocationListener pwLocationListener) {
        mPwLocationListener = pwLocationListener;
    }

    public void onLocationChanged(Location location) {
        if (mPwLocationListener != null) {
            mPwLocationListener.onLocationChanged(location);
        }
    }
}
