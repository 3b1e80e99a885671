package com.dorvofen.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowScanResult;

import server.StandInServer;
import unnamed.GeoReference;
import unnamed.Point2D;

/**
 * The shipped map on the stand-in server (started once, in-process), its Wi-Fi at one spot, and a
 * listener that records every callback.
 */
public final class Venue {
    public static final String MAP_ID = "0f8fad5b-d9cb-469f-a165-70867728950e";
    /** The spot the scans match: link 1, 5 m from node 1 (local x 5 m north, y 0). */
    public static final Point2D SPOT = new Point2D(5.0, 0.0);
    static final GeoCoordinate2D ORIGIN = new GeoCoordinate2D(47.3769, 8.5417);
    private static String url;

    /** Points positioning.serverUrl at the stand-in server; call before creating a manager. */
    public static synchronized void serve() throws Exception {
        if (url == null) {
            url = "http://127.0.0.1:" + StandInServer.start(0, new File("stubs/server/maps")).getAddress().getPort();
        }
        System.setProperty("positioning.serverUrl", url);
    }

    /** The radio map's levels at SPOT (aa -55, bb -60, cc -85 dBm); each scan delivers them. */
    public static void scansAtSpot(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("venue", "00:11:22:33:44:AA", "[WPA2]", -55, 2437),
                ShadowScanResult.newInstance("venue", "00:11:22:33:44:BB", "[WPA2]", -60, 2437),
                ShadowScanResult.newInstance("venue", "00:11:22:33:44:CC", "[WPA2]", -85, 2437)));
    }

    public static SLCoordinate3D at(double x, double y) {
        return new SLCoordinate3D(GeoReference.offsetToLatLng(new Point2D(x, y), ORIGIN, 0.0), new FloorMapInfo(0));
    }

    public static double distanceToSpot(SLCoordinate3D c) {
        return GeoReference.toLocalOffset(c, ORIGIN, 0.0).distanceTo(SPOT);
    }

    /**
     * Runs the main looper, its clock in 100 ms steps, until cond holds; fails after 2000 rounds
     * (over 20 s of real time for the fetch, worker and timer threads).
     */
    public static void await(BooleanSupplier cond, String what) throws InterruptedException {
        for (int round = 0; !cond.getAsBoolean(); round++) {
            if (round == 2000) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    public static class Recorder implements LocationListener2, ZoneListener {
        public final List<String> log = new ArrayList<>();
        public final List<SLCoordinate3D> locations = new ArrayList<>();
        public final List<LocationStatus> statuses = new ArrayList<>();
        public final List<Double> headings = new ArrayList<>();

        public boolean has(String event) {
            return log.contains(event);
        }

        public void didUpdateLocation(SLCoordinate3D location, double uncertaintyRadius, LocationStatus status) {
            locations.add(location);
            statuses.add(status);
            log.add("location " + status);
        }

        public void didUpdateHeading(double deg, HeadingStatus status) {
            headings.add(deg);
            log.add("heading");
        }

        public void didUpdateMotionType(MotionType motionType) {
            log.add("motion " + motionType);
        }

        public void didFinishLoadingManager() {
            log.add("loaded");
        }

        public void errorWhileLoadingManager(String message) {
            log.add("error");
        }

        public void errorWifiNotEnabled() {
            log.add("wifi off");
        }

        public void errorBleNotEnabled() {
            log.add("ble off");
        }

        public void onZoneEntered(TokenProvider provider) {
            log.add("entered " + provider.getId().value);
        }

        public void onZoneExited(TokenProvider provider) {
            log.add("exited " + provider.getId().value);
        }
    }
}
