/*
 * Replays a JSON script of location samples from the app's assets as mock locations through a
 * PwMockLocationClient. The constructor checks the mock-location setting and Play services, then
 * builds and connects the client. Once a listener is registered and the client is connected,
 * startLocationUpdates subscribes LocationCallback and queues a MockLocationTask on a serial
 * executor. The task pushes each sample as the mock location and sleeps for its interval, while
 * LocationCallback hands the client's last location to the registered PwLocationListener.
 * mMockLocationStarted is shared between the task and its cancellation path, and either
 * removeLocationUpdates or the end of the script stops playback.
 */
package com.dorvofen.location.provider;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.dorvofen.core.PwLog;
import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationUpdateResult;
import com.dorvofen.location.LocationSample;
import com.dorvofen.location.MockLocationScript;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class PwMockLocationProvider extends PwAbstractLocationProvider {
    private static final String TAG = PwMockLocationProvider.class.getSimpleName();

    /**
     * Script intervals are in seconds, and this converts them to the milliseconds used for
     * sleeping and for wall-clock timestamps.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;

    private final Context mContext;
    private PwMockLocationClient mLocationClient;
    /**
     * The same callback instance is used to subscribe and to unsubscribe, so removeLocationUpdates
     * removes exactly what startLocationUpdates added.
     */
    private LocationCallback mLocationCallback = new LocationCallback();
    private MockLocationTask mMockLocationTask;
    private PwLocationListener mPwLocationListener;
    private String mJsonFile;
    private boolean mRepeat;
    /**
     * Volatile because the background task sets and reads this flag while onCancelled clears it on
     * the main thread.
     */
    private volatile boolean mMockLocationStarted;

    /**
     * Throws IllegalArgumentException for a null context or file name. If mock locations are off,
     * the optional listener is notified and no client is built, so mLocationClient stays null. The
     * same holds when Play services report anything other than SUCCESS.
     */
    public PwMockLocationProvider(Context context, String jsonFileName, boolean repeat,
                                  MockLocationsDisabledListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context: " + context);
        }

        if (jsonFileName == null) {
            throw new IllegalArgumentException("Invalid jsonFileName: " + null);
        }

        mContext = context;
        mJsonFile = jsonFileName;
        mRepeat = repeat;

        if (isMockLocationsEnabled()) {
            checkGooglePlayServiceAvailability(context);
        } else {
            if (listener != null) {
                listener.onMockLocationsDisabled();
            }
        }
    }

    /**
     * Callback for connection state changes of the mock location client
     */
    private GooglePlayServicesClient.ConnectionCallbacks connectionListener = new GooglePlayServicesClient.ConnectionCallbacks() {
        @Override
        public void onDisconnected() {
            PwLog.d(TAG, "Disconnected!");
        }

        @Override
        public void onConnected(Bundle bundle) {
            PwLog.d(TAG, "Connected!");
            // Updates start both here and in requestLocationUpdates, so playback begins whether
            // connection or the request comes last. With no request yet, nothing starts here.
            if (mLocationClient.isConnected() && mPwLocationListener != null) {
                startLocationUpdates();
            }
        }
    };

    /**
     * Callback used to process connection failures
     */
    private GooglePlayServicesClient.OnConnectionFailedListener failedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            connectionResult.hasResolution();
        }
    };

    /**
     * Both callers only invoke this with a connected client. LocationCallback is subscribed before
     * a fresh task is queued, so the first pushed mock location can reach it.
     */
    private void startLocationUpdates() {
        LocationRequest locationRequest = LocationRequest.create()
                .setFastestInterval(0)
                .setPriority(LocationRequest.PRIORITY_NO_POWER);
        mLocationClient.requestLocationUpdates(locationRequest, mLocationCallback);

        // If we are restarting updates, make sure to stop the old one before starting a new one.
        if (mMockLocationTask != null &&
                mMockLocationTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Only a RUNNING task is cancelled here. cancel(true) interrupts its sleep, and the
            // new task waits on the serial executor until that task ends.
            mMockLocationTask.cancel(true);
        }

        mMockLocationTask = new MockLocationTask();

        // Where available, run the mock tasks one after another on the serial executor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mMockLocationTask.executeOnExecutor(MOCK_LOCATION_PROVIDER_EXECUTOR, mJsonFile);
        } else {
            mMockLocationTask.execute(mJsonFile);
        }
    }

    private boolean isMockLocationsEnabled() {
        String mockLocation = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // Any stored value other than "0", such as "1", counts as enabled.
        return !mockLocation.equals("0");
    }

    @Override
    public boolean isAvailable() {
        return isMockLocationsEnabled();
    }

    @Override
    public String getSettingIntentAction() {
        if (isAvailable()) {
            // A null action means no settings screen is needed; otherwise the developer options
            // screen is returned.
            return null;
        } else
            return Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS;
    }

    @Override
    public boolean isUpdating() {
        // Reports only the client's connection state, not whether a mock task is playing.
        return mLocationClient != null && mLocationClient.isConnected();
    }

    @Override
    public void requestLocationUpdates(PwLocationListener pwLocationListener) {
        if (pwLocationListener == null) {
            throw new IllegalArgumentException("pwLocationListener can't be null");
        }

        if (!isAvailable()) {
            // When mock locations are off, the listener learns of it through
            // onLocationUpdateFailed, and it is neither stored nor passed to the base class.
            pwLocationListener.onLocationUpdateFailed(new PwLocationUpdateResult(102));
            return;
        }

        super.requestLocationUpdates(pwLocationListener);

        mPwLocationListener = pwLocationListener;
        if (mLocationClient != null && mLocationClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
        super.removeLocationUpdates(pwLocationListener);

        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(mLocationCallback);
        }

        // cancel(true) interrupts the task's sleep, which ends playback. The run clears
        // mMockLocationStarted as it ends, so the next run on the serial executor can start.
        if (mMockLocationTask != null) {
            mMockLocationTask.cancel(true);
        }
    }

    private void checkGooglePlayServiceAvailability(Context context) {
        // Any result other than SUCCESS leaves mLocationClient null, and only errors the user
        // cannot recover from are logged.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        switch (resultCode) {
            case ConnectionResult.SUCCESS:
                init(context);
                break;

            default:
                if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    PwLog.d(TAG, "unrecoverable play services error");
                }
                break;
        }
    }

    private void init(Context context) {
        // Builds the client only once. The connection is asynchronous and completes in
        // connectionListener.onConnected.
        if (mLocationClient == null) {
            mLocationClient = new PwMockLocationClient(context, connectionListener, failedListener);

            if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
                mLocationClient.connect();
            }
        }
    }

    /**
     * Ignores the Location argument and forwards the client's last location instead, dropping the
     * update when there is none.
     */
    final class LocationCallback implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (mLocationClient.getLastLocation() == null) {
                PwLog.v(TAG, "onLocationChanged: location == null");
                return;
            }

            if (mPwLocationListener != null) {
                mPwLocationListener.onLocationChanged(mLocationClient.getLastLocation());
            }
        }
    }

    /**
     * This field is static, so tasks from every provider instance share one queue and run one at a
     * time.
     */
    private static final Executor MOCK_LOCATION_PROVIDER_EXECUTOR = new SerialExecutor();

    /**
     * Keeps at most one queued runnable active on AsyncTask.THREAD_POOL_EXECUTOR. Each runnable is
     * wrapped so that the next one is polled when it ends, and active being null means nothing is
     * running.
     */
    static final class SerialExecutor implements Executor {
        private ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // Placed in a finally block so that a runnable that throws still lets the
                        // queue advance.
                        scheduleNext();
                    }
                }
            });
            // When a runnable is already active, its wrapper starts this one once it finishes.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // An empty queue sets active to null, so the next execute call starts work at once.
            if ((active = tasks.poll()) != null) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    public interface MockLocationsDisabledListener {
        /**
         * Called from the constructor, at most once, when the mock-location setting is off.
         */
        void onMockLocationsDisabled();
    }

    final class MockLocationTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the asset file name passed in by startLocationUpdates.
            String jsonFile = params[0];
            MockLocationScript mockLocationScript = loadLocationScript(mContext, jsonFile);
            // A script that cannot be read ends updates as a finished run does.
            if (mockLocationScript == null) {
                removeLocationUpdates(mPwLocationListener);
                return null;
            }
            ArrayList<LocationSample> locations = mockLocationScript.getLocations();

            Location loc = new Location("PwMockLocationProvider");

            // Below JELLY_BEAN_MR1, nextRealtimeNanos stays 0 and elapsed-realtime stamps are
            // never set.
            long nextRealtimeNanos = 0L;
            long nextMillis = 0L;
            float defaultUpdateInterval = mockLocationScript.getUpdateInterval();

            // Only one mock run feeds locations at a time
            if (mMockLocationStarted) {
                // A run that finds the flag already set leaves it alone and stops updates; the run
                // that set the flag is the one that clears it.
                removeLocationUpdates(mPwLocationListener);
                return null;
            }
            mMockLocationStarted = true;

            mLocationClient.setMockMode(true);

            // Work out when the first timestamp of the mock should be.  For elapsed timestamps
            // that should be the boot time, and for system clock that should be the current time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                nextRealtimeNanos =  SystemClock.elapsedRealtimeNanos();
                loc.setElapsedRealtimeNanos(nextRealtimeNanos);
            }
            nextMillis = System.currentTimeMillis();
            loc.setTime(nextMillis);

            mLocationClient.setMockLocation(loc);

            // The do-while plays the script at least once. mRepeat is read again after every full
            // pass, so setRepeating decides whether another pass follows.
            do {
                for (LocationSample sample : locations) {
                    // Use the base update interval for the report if this one is invalid (<= 0)
                    float updateInterval = sample.getUpdateInterval() > 0.0f ? sample.getUpdateInterval() : defaultUpdateInterval;


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Set the timestamp of the location now the last interval has passed
                        loc.setElapsedRealtimeNanos(nextRealtimeNanos);

                        // Work out when the next location should be.
                        long nanosUpdateInterval = (long)(updateInterval * MILLISECONDS_PER_SECOND) * 1000000L;
                        // The interval is cut to whole milliseconds before it is scaled to
                        // nanoseconds: 1.5 s gives 1500 ms and then 1,500,000,000 ns, while 0.0004
                        // s gives 0.
                        nextRealtimeNanos += nanosUpdateInterval;
                    }

                    // nextMillis only advances after a completed sleep, so two consecutive samples
                    // 1.5 s apart carry the times t and t + 1500.
                    loc.setTime(nextMillis);

                    loc.setAccuracy(sample.getHorizontalAccuracy());
                    // Coordinates arrive as strings, and a value that is not a number makes
                    // parseDouble throw NumberFormatException.
                    loc.setLatitude(Double.parseDouble(sample.getLatitude()));
                    loc.setLongitude(Double.parseDouble(sample.getLongitude()));

                    // A floor id is attached only when it is positive; otherwise the previous
                    // sample's floor id is dropped.
                    if (sample.getFloorID() > 0) {
                        Bundle extras = new Bundle();
                        extras.putLong("com.dorvofen.location.LocationExtras.FloorId", sample.getFloorID());
                        loc.setExtras(extras);
                    } else {
                        loc.setExtras(null);
                    }

                    // Each sample is pushed before its sleep, so its interval is how long it stays
                    // current before the next sample arrives.
                    mLocationClient.setMockLocation(loc);

                    try {
                        // We use milliseconds for the sleep because it accepts a long rather than a float
                        Thread.sleep((long)(updateInterval * MILLISECONDS_PER_SECOND));
                        nextMillis += (long)(updateInterval * MILLISECONDS_PER_SECOND);
                    } catch (InterruptedException e) {
                        // An interrupt from cancel(true) ends the run here, skipping the
                        // removeLocationUpdates call that a finished run makes.
                        mMockLocationStarted = false;
                        return null;
                    }
                }
            } while(mRepeat);

            // A finished, non-repeating run tears down updates itself and, like a cancelled run,
            // clears mMockLocationStarted as it ends.
            removeLocationUpdates(mPwLocationListener);
            mMockLocationStarted = false;

            return null;
        }

        /**
         * Sizes the buffer from available() and fills it with a single read(), then decodes it as
         * UTF-8 and maps the JSON onto MockLocationScript with Gson. An IOException is printed and
         * null is returned, which doInBackground treats as a reason to stop.
         */
        private MockLocationScript loadLocationScript(Context context, String jsonFile) {
            String json;
            try {
                InputStream is = context.getAssets().open(jsonFile);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
                return new Gson().fromJson(json, MockLocationScript.class);
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls this on the main thread for a cancelled task, clearing the flag
            // alongside the reset in doInBackground.
            mMockLocationStarted = false;
        }
    }

    public boolean isRepeating() {
        return mRepeat;
    }

    public void setRepeating(boolean repeat) {
        // A running task reads this after each pass, so changing it can end or extend the current
        // playback.
        this.mRepeat = repeat;
    }

    public String getJsonFile() {
        return mJsonFile;
    }

    public void setJsonFile(String jsonFileName) {
        // Takes effect on the next startLocationUpdates call; a task that is already running keeps
        // the file it was given.
        this.mJsonFile = jsonFileName;
    }
}
