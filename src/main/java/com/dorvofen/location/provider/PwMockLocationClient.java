package com.dorvofen.location.provider;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A location client that delivers only the locations pushed to it in mock mode. Connecting and
 * every update are reported on the main looper; locations may be pushed from any thread.
 */
public class PwMockLocationClient {

    private final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
    private final GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<LocationListener> mListeners = new CopyOnWriteArrayList<LocationListener>();

    private volatile boolean mConnected;
    private volatile boolean mConnecting;
    private volatile boolean mMockMode;
    private volatile Location mLastLocation;

    public PwMockLocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
                                GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        mContext = context;
        mConnectionCallbacks = connectionCallbacks;
        mConnectionFailedListener = connectionFailedListener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Connects to Play services; the callbacks hear the outcome on the main looper.
     */
    public void connect() {
        mConnecting = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                if (resultCode == ConnectionResult.SUCCESS) {
                    mConnected = true;
                    mConnectionCallbacks.onConnected(null);
                } else {
                    mConnectionFailedListener.onConnectionFailed(new ConnectionResult(resultCode));
                }
            }
        });
    }

    /**
     * Registers a listener for the pushed locations. A listener registered twice is told once.
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeLocationUpdates(LocationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The last location pushed in mock mode, or null if none was.
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    public void setMockMode(boolean isMockMode) {
        mMockMode = isMockMode;
    }

    /**
     * In mock mode, keeps a copy of the location as the last one and hands that copy to every
     * registered listener. Outside mock mode the location is not taken.
     */
    public void setMockLocation(Location mockLocation) {
        if (!mMockMode) {
            return;
        }
        final Location location = new Location(mockLocation);
        mLastLocation = location;
        for (final LocationListener listener : mListeners) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(location);
                }
            });
        }
    }
}
