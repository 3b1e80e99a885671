/*
 * Adapts an indoor LocationManager's LocationListener2 callbacks into PwLocationListener calls.
 * requestLocationUpdates checks Bluetooth and Wi-Fi through the connectivity detector, stores the
 * listener and registers this provider with the manager. When the manager reports it has finished
 * loading, navigation is started, and each didUpdateLocation becomes an android Location passed
 * through the location interceptor. removeLocationUpdates stops navigation and unregisters, and
 * the error callbacks report failures to the stored listener.
 */
package com.dorvofen.location.provider;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dorvofen.core.PwLog;
import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationProviderConnectivityDetector;
import com.dorvofen.location.PwLocationUpdateResult;
import com.dorvofen.location.provider.interceptor.PwLocationInterceptor;
import com.dorvofen.location.LocationManager;
import com.dorvofen.location.LocationListener2;

/**
 * A location provider that takes its updates from an indoor location manager.
 */
public class PwSlLocationProvider extends PwAbstractLocationProvider implements LocationListener2 {

    private static final String TAG = PwSlLocationProvider.class.getSimpleName();
    /**
     * The indoor location manager that delivers the updates.
     */
    private LocationManager mSlIndoorLocationManager;

    /**
     * The location listener. Set when {@link #requestLocationUpdates(PwLocationListener)}
     * is called.
     */
    private PwLocationListener mPwLocationListener;

    public PwSlLocationProvider(Context context, PwLocationProviderConnectivityDetector pwLocationProviderConnectivityDetector, PwLocationInterceptor locationInterceptor, LocationManager sLIndoorLocationManager) {
        super(context, pwLocationProviderConnectivityDetector, locationInterceptor);
        mSlIndoorLocationManager = sLIndoorLocationManager;
    }

    protected PwLocationListener getPwLocationListener() {
        return mPwLocationListener;
    }

    @Override
    public boolean isAvailable() {
    	// From JELLY_BEAN_MR2 on, either Bluetooth or a Wi-Fi connection is enough; earlier
    	// platforms count Wi-Fi alone.
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
         return getPwLocationProviderConnectivityDetector().isBluetoothEnabled() || getPwLocationProviderConnectivityDetector().isWifiConnectedOrConnecting(getContext());
    	}else{
    	return getPwLocationProviderConnectivityDetector().isWifiConnectedOrConnecting(getContext());	
    	}
    }

    @Override
    public String getSettingIntentAction() {
        // Returns null when a radio is usable; otherwise it returns the Bluetooth or Wi-Fi
        // settings action.
        if (isAvailable()) {
            return null;
        } else {
        	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
            	if (getPwLocationProviderConnectivityDetector().isWifiConnectedOrConnecting(getContext())) {
                    return Settings.ACTION_BLUETOOTH_SETTINGS;
                }
        		
        	}
            return Settings.ACTION_WIFI_SETTINGS;
        }
    }

    @Override
    public void requestLocationUpdates(PwLocationListener pwLocationListener) {
        if (pwLocationListener == null) {
            throw new IllegalArgumentException("pwLocationListener can't be null");
        }

        // A failed check reports onLocationUpdateFailed and returns before the listener is stored,
        // so any earlier listener stays stored.
        if (!isAvailable()) {
        	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
        		if (getPwLocationProviderConnectivityDetector().isWifiConnectedOrConnecting(getContext())) {
        			pwLocationListener.onLocationUpdateFailed(new PwLocationUpdateResult(100));
        		}
        		else{
        		pwLocationListener.onLocationUpdateFailed(new PwLocationUpdateResult(7));
        	    }
        		return;
        	}
        	else{	
            pwLocationListener.onLocationUpdateFailed(new PwLocationUpdateResult(7));
            return;
        	}
        }
        // Every request that passes the check replaces the stored listener, even while updates are
        // already running.
        mPwLocationListener = pwLocationListener;

        // When already updating, only the listener swap above happens. The base request and the
        // manager registration are skipped, so the provider is not registered twice.
        if (!isUpdating()) {
            super.requestLocationUpdates(pwLocationListener);
            mSlIndoorLocationManager.registerListener(PwSlLocationProvider.this);            
        }
    }

    @Override
    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
    	 PwLog.p(TAG, "remove location updates: ");
        // Nothing is stopped unless isUpdating() is true, and mPwLocationListener is kept either
        // way.
        if (isUpdating()) {
            super.removeLocationUpdates(pwLocationListener);

            mSlIndoorLocationManager.stopNavigation();
            mSlIndoorLocationManager.unregisterListener(PwSlLocationProvider.this);
        }
    }

    @Override
    public void didUpdateLocation(SLCoordinate3D location, double accuracy, LocationStatus locationStatus) {
        // Updates that arrive with no stored listener or with a null coordinate are dropped.
        if (mPwLocationListener != null && location != null) {
            Location androidLocation = new Location((String) null);
            androidLocation.setLatitude(location.getLatitude());
            androidLocation.setLongitude(location.getLongitude());
            androidLocation.setAccuracy((float) accuracy);
            Bundle b = new Bundle();

            // pass the map index along with the location
            if (location.floorNr != null && location.floorNr.floorNumber != null) {
                b.putString("mapIndex", String.valueOf(location.floorNr.floorNumber));
                androidLocation.setExtras(b);
            }

            PwLog.p(TAG, "did update location: " + location);
            // The interceptor is given the current listener before each location, so a listener
            // swapped in by requestLocationUpdates receives the next update.
            getLocationInterceptor().setPwLocationListener(mPwLocationListener);
            getLocationInterceptor().onLocationChanged(androidLocation);
        }
    }

    @Override
    public void didUpdateHeading(double degrees, HeadingStatus status) {
        // this is not supported by the Sl Provider
    }

    @Override
    public void didUpdateMotionType(MotionType activity) {
        // this is not supported by the Sl Provider
    }

    @Override
    public void didFinishLoadingManager() {
        PwLog.p(TAG, "did finish loading manager");
        // Navigation starts only once the manager has loaded, not at registration time.
        mSlIndoorLocationManager.startNavigation();
    }

    @Override
    public void errorWhileLoadingManager(String message) {
        // The error callbacks use mPwLocationListener without a null check, so they rely on
        // requestLocationUpdates having stored one.
        mPwLocationListener.onLocationUpdateFailed(new PwLocationUpdateResult(8));
        PwLog.e(TAG, "error while loading manager: " + message);
    }

    @Override
    public void errorWifiNotEnabled() {
        mPwLocationListener.onLocationUpdateFailed(new PwLocationUpdateResult(7));
        PwLog.d(TAG, "error Wifi not enabled ");
    }
    
    @Override
    public void errorBleNotEnabled() {
        // The codes match those in requestLocationUpdates: 100 where Bluetooth is the missing
        // radio and 7 where Wi-Fi is.
        mPwLocationListener.onLocationUpdateFailed(new PwLocationUpdateResult(100));
        PwLog.d(TAG, "error Ble not enabled ");
    }
}
