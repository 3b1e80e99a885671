package com.dorvofen.location.provider;

import android.content.Context;

import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationProviderConnectivityDetector;
import com.dorvofen.location.provider.interceptor.PwLocationInterceptor;

/**
 * Base of the location providers: holds the context, the connectivity detector, the location
 * interceptor and whether updates were requested.
 */
public abstract class PwAbstractLocationProvider {

    private Context mContext;
    private PwLocationProviderConnectivityDetector mPwLocationProviderConnectivityDetector;
    private PwLocationInterceptor mLocationInterceptor;
    private boolean mUpdating;

    protected PwAbstractLocationProvider() {
    }

    protected PwAbstractLocationProvider(Context context, PwLocationProviderConnectivityDetector pwLocationProviderConnectivityDetector, PwLocationInterceptor locationInterceptor) {
        mContext = context;
        mPwLocationProviderConnectivityDetector = pwLocationProviderConnectivityDetector;
        mLocationInterceptor = locationInterceptor;
    }

    /**
     * Whether the provider can deliver locations now.
     */
    public abstract boolean isAvailable();

    /**
     * The settings screen that makes the provider available, or null if it is available.
     */
    public abstract String getSettingIntentAction();

    public void requestLocationUpdates(PwLocationListener pwLocationListener) {
        mUpdating = true;
    }

    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
        mUpdating = false;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    protected Context getContext() {
        return mContext;
    }

    protected PwLocationProviderConnectivityDetector getPwLocationProviderConnectivityDetector() {
        return mPwLocationProviderConnectivityDetector;
    }

    protected PwLocationInterceptor getLocationInterceptor() {
        return mLocationInterceptor;
    }
}
