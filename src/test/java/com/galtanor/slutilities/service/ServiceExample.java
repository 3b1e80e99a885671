package com.galtanor.slutilities.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.TokenProvider;
import com.dorvofen.location.Venue;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the host's part, as an app does it. Uses the stand-in server named by
 * -Dpositioning.serverUrl, or starts one in-process; starts SLIndoorLocationService with a map id
 * and a customer id; registers an SLBroadcastReceiver subclass that prints every callback; lets
 * Wi-Fi scans match the map's radio map; runs the main looper for some seconds and prints what came
 * back. Not a test (CI skips it); run it with
 * {@code mvn -B -q test -Dtest=ServiceExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceExample {
    static final String[] ACTIONS = {"location", "heading", "motiontype", "finishedloading", "error",
        "wifinotenabled", "bluetoothnotenabled", "didentergeometry", "didleavegeometry"};
    final Map<String, Integer> counts = new TreeMap<>();

    final class PrintingReceiver extends SLBroadcastReceiver {
        private void print(String callback, String text) {
            counts.merge(callback, 1, Integer::sum);
            System.out.println("[receiver] " + callback + " " + text);
        }
        public void didUpdateLocation(SLCoordinate3D location, double radius, LocationStatus status) {
            print("didUpdateLocation", location + " radius=" + radius + " " + status);
        }
        public void didUpdateHeading(double deg, HeadingStatus status) {
            print("didUpdateHeading", deg + " " + status);
        }
        public void didUpdateMotionType(MotionType motionType) {
            print("didUpdateMotionType", String.valueOf(motionType));
        }
        public void didFinishLoadingManager() {
            print("didFinishLoadingManager", "");
        }
        public void errorWhileLoadingManager(String message) {
            print("errorWhileLoadingManager", message);
        }
        public void errorWifiNotEnabled() {
            print("errorWifiNotEnabled", "");
        }
        public void errorBleNotEnabled() {
            print("errorBleNotEnabled", "");
        }
        public void onZoneEntered(TokenProvider zone) {
            print("onZoneEntered", zone.getId().value);
        }
        public void onZoneExited(TokenProvider zone) {
            print("onZoneExited", zone.getId().value);
        }
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("positioning.serverUrl") == null) {
            Venue.serve();
        }
        System.out.println("[host] server " + System.getProperty("positioning.serverUrl"));
        Application app = RuntimeEnvironment.getApplication();

        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction("com.galtanor.service." + action);
        }
        app.registerReceiver(new PrintingReceiver(), filter);

        Intent start = new Intent(app, SLIndoorLocationService.class)
                .putExtra("com.galtanor.service.mapId", Venue.MAP_ID)
                .putExtra("com.galtanor.service.customerId", "example-customer");
        Robolectric.buildService(SLIndoorLocationService.class, start).create().startCommand(0, 1);
        System.out.println("[host] started SLIndoorLocationService for map " + Venue.MAP_ID);

        boolean scanning = false;
        for (int i = 0; i < 80; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!scanning && counts.containsKey("didFinishLoadingManager")) {
                // Navigation runs (autoStart): from now on every scan sees the access points at
                // the spot, as the system's scan-results broadcast reports them.
                Venue.scansAtSpot(app);
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                System.out.println("[host] Wi-Fi scans now match the radio map at local " + Venue.SPOT);
                scanning = true;
            }
        }
        System.out.println("[host] callbacks in 8 s: " + counts);
    }
}
