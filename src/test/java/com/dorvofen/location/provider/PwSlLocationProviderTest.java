/*
 * Tests the provider that turns a location manager's fixes into Android Location objects, using
 * the Venue map, server and Wi-Fi scans. Each test builds a LocationManager for a map id and wraps
 * it in a provider with a connectivity detector and a recording interceptor. Managers are kept so
 * tearDown can stop their navigation. Tests set Wi-Fi connectivity and send scan broadcasts, then
 * wait with Venue.await (which advances the main looper) for fixes or failure codes to reach the
 * RecordingListener.
 */
package com.dorvofen.location.provider;

import static com.dorvofen.location.Venue.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.dorvofen.location.LocationManager;
import com.dorvofen.location.PwLocationProviderConnectivityDetector;
import com.dorvofen.location.Venue;
import com.dorvofen.location.provider.PwMockLocationProviderTest.RecordingListener;
import com.dorvofen.location.provider.interceptor.PwLocationInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PwSlLocationProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every manager built by provider(), including any a test no longer references, so tearDown
     * can stop all of them.
     */
    private final List<LocationManager> managers = new ArrayList<>();
    /**
     * Locations seen by the interceptor, in order. The first test compares this with the
     * listener's list to show every fix passed through it.
     */
    private final List<Location> intercepted = new ArrayList<>();
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        // Starts the in-process server once per JVM and sets the server URL property. This must
        // happen before any LocationManager is created.
        Venue.serve();
        // Bluetooth is off in every test, so with Wi-Fi disconnected neither radio is available.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    }

    @After
    public void tearDown() {
        for (LocationManager m : managers) {
            // Runs even when a test failed before removing updates, so no manager is left
            // navigating.
            m.stopNavigation();
        }
    }

    private void wifiConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a Wi-Fi NetworkInfo whose detailed state and connected flag both follow the
        // argument; the availability flag stays true either way.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private PwSlLocationProvider provider(String mapId) {
        LocationManager m = new LocationManager(app, mapId, "cust-1");
        managers.add(m);
        // The super call keeps the interceptor's own forwarding. The test checks this by comparing
        // its record with the listener's.
        PwLocationInterceptor interceptor = new PwLocationInterceptor() {
            @Override
            public void onLocationChanged(Location location) {
                intercepted.add(location);
                super.onLocationChanged(location);
            }
        };
        return new PwSlLocationProvider(app, new PwLocationProviderConnectivityDetector(), interceptor, m);
    }

    @Test
    public void wifiFixesReachTheListenerThroughTheInterceptorUntilRemoved() throws Exception {
        wifiConnected(true);
        PwSlLocationProvider provider = provider(Venue.MAP_ID);
        LocationManager m = managers.get(0);
        // Gets the same posts as the provider, in the same order; m.location may already be newer.
        Venue.Recorder recorder = new Venue.Recorder();
        m.registerListener(recorder);
        provider.requestLocationUpdates(listener);
        // Loading ends in didFinishLoadingManager, on which the provider starts navigation.
        await(m::isNavigating, "navigation");

        // From here on, every scan reports the three access points at their radio-map levels, and
        // the broadcast announces them as the system would.
        Venue.scansAtSpot(app);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        await(() -> !listener.locations.isEmpty(), "a location");
        Location fix = listener.locations.get(0);
        // Equal lists show each fix went through the interceptor, with none dropped or added on
        // the way.
        assertEquals(intercepted, listener.locations);
        assertEquals(recorder.locations.get(0).getLatitude(), fix.getLatitude(), 1e-6);
        assertEquals(recorder.locations.get(0).getLongitude(), fix.getLongitude(), 1e-6);
        // The fix must lie within about 0.001 degrees of the map origin; SPOT is only 5 m from it,
        // well inside that bound.
        assertTrue(Math.abs(fix.getLatitude() - 47.3769) < 1e-3 && Math.abs(fix.getLongitude() - 8.5417) < 1e-3);
        assertTrue(fix.getAccuracy() > 0);
        // The map index is carried as a string extra and is expected to be "0" here.
        assertEquals("0", fix.getExtras().getString("mapIndex"));
        assertTrue(listener.failures.isEmpty());

        provider.removeLocationUpdates(listener);
        // Checked right after removal with no looper idling, so removal must stop navigation
        // synchronously.
        assertFalse(m.isNavigating());
        // Fixes posted before the removal may still arrive; no later scan gives one.
        shadowOf(Looper.getMainLooper()).idle();
        // The count is taken after draining. A new scan broadcast, a 200 ms wait and another drain
        // must then add nothing.
        int count = listener.locations.size();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, listener.locations.size());
    }

    @Test
    public void neitherWifiNorBluetoothFailsWith7AndPointsAtWifiSettings() {
        // Wi-Fi is disconnected and Bluetooth is off from setUp, so the request fails at once and
        // nothing needs awaiting.
        wifiConnected(false);
        PwSlLocationProvider provider = provider(Venue.MAP_ID);
        provider.requestLocationUpdates(listener);

        // Exactly one failure, code 7.
        assertEquals(List.of(7), listener.failures);
        assertFalse(provider.isUpdating());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, provider.getSettingIntentAction());
    }

    @Test
    public void managerErrorsReachTheListenerAs8And100() throws Exception {
        wifiConnected(true);
        // An unknown map id makes loading fail, and failure 8 is awaited.
        provider("no-such-map").requestLocationUpdates(listener);
        await(() -> listener.failures.contains(8), "map loading error");

        // The shipped map uses Bluetooth: a device with BLE that has it off is told so.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        // A second provider on the shipped map, with BLE declared but the adapter still disabled
        // from setUp.
        RecordingListener bleListener = new RecordingListener();
        provider(Venue.MAP_ID).requestLocationUpdates(bleListener);
        await(() -> bleListener.failures.contains(100), "Bluetooth not enabled");
        // The first listener still holds only its 8, so each failure stays with the provider that
        // caused it.
        assertEquals(List.of(8), listener.failures);
    }
}
