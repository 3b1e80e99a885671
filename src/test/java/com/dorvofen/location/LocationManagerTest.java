/*
 * Robolectric tests of LocationManager on Venue's map: loading and late listeners, Wi-Fi fixes
 * with sensor-driven heading and walking, mock playback, shortest paths, zone events, callbacks
 * while the beacon logger runs, and power modes. Managers are built through open(), which records
 * each for tearDown and registers one shared Recorder whose log, locations, statuses and headings
 * lists the assertions read. Tests idle the main looper or poll with Venue.await before checking
 * what the recorder holds.
 */
package com.dorvofen.location;

import static com.dorvofen.location.Venue.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import unnamed.BaseSensor;
import unnamed.BeaconLogger;
import unnamed.PositionSource;
import unnamed.PowerProbe;
import unnamed.SensorData;
import unnamed.ServiceState;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every manager opened in a test, including ones whose load fails, so tearDown reaches each.
     */
    private final List<LocationManager> managers = new ArrayList<>();
    private final Venue.Recorder listener = new Venue.Recorder();

    @Before
    public void setUp() throws Exception {
        // Called before each test, so it precedes every manager that test opens.
        Venue.serve();
    }

    @After
    public void tearDown() {
        for (LocationManager m : managers) {
            // Called on each recorded manager, even one whose navigation was never started.
            m.stopNavigation();
        }
    }

    /**
     * Builds a manager for mapId with customer id cust-1 and returns at once, without waiting for
     * loading.
     */
    private LocationManager open(String mapId) {
        LocationManager m = new LocationManager(app, mapId, "cust-1");
        managers.add(m);
        m.registerListener(listener);
        return m;
    }

    /**
     * Blocks until the shared recorder has logged "loaded", the didFinishLoadingManager callback.
     */
    private LocationManager loaded() throws InterruptedException {
        LocationManager m = open(Venue.MAP_ID);
        await(() -> listener.has("loaded"), "didFinishLoadingManager");
        return m;
    }

    @Test
    public void loadsTheMapAndTellsLateListeners() throws Exception {
        loaded();
        Venue.Recorder late = new Venue.Recorder();
        // A listener registered after loading must get the loaded callback replayed, so its log is
        // exactly [loaded].
        managers.get(0).registerListener(late);
        assertEquals(Arrays.asList("loaded"), late.log);

        // An unknown map must report an error without adding a second "loaded" entry to the shared
        // recorder.
        open("no-such-map");
        await(() -> listener.has("error"), "errorWhileLoadingManager");
        assertEquals(1, listener.log.stream().filter("loaded"::equals).count());
    }

    @Test
    public void wifiScansGiveConfirmedLocationsThenHeadingsAndWalking() throws Exception {
        // Adds accelerometer, magnetic field and gyroscope to the shadow SensorManager, so the
        // default sensors that feed() looks up exist.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        LocationManager m = loaded();
        m.startNavigation();
        // Pointing north before any fix: the heading is held back until a confirmed location.
        long t = feed(sensors, 1_000_000_000L, 25, 0.0, 0.0, 20.0);
        // Gives the pipeline time, then drains the main looper, so a heading callback would have
        // been delivered before asserting none came.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listener.has("heading"));

        // The scan-results broadcast follows Venue.scansAtSpot, so the manager reads the scans
        // prepared for the spot.
        Venue.scansAtSpot(app);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        await(() -> listener.has("location CONFIRMED"), "a confirmed location");
        // statuses and locations are read as parallel lists: the index of the first CONFIRMED
        // status picks that fix.
        SLCoordinate3D fix = listener.locations.get(listener.statuses.indexOf(LocationStatus.CONFIRMED));
        assertTrue("off by " + Venue.distanceToSpot(fix), Venue.distanceToSpot(fix) < 4.0);

        // Walking (2 steps/s) while pointing east: WALKING, and a heading near 90 degrees.
        feed(sensors, t, 150, 0.3, -20.0, 0.0);
        await(() -> listener.has("motion WALKING") && listener.has("heading"), "walking and heading");
        double heading = listener.headings.get(listener.headings.size() - 1);
        // Allows 30 degrees either side of east.
        assertTrue("heading " + heading, heading > 60 && heading < 120);
    }

    /** Lying flat; accelerometer at 25 Hz with a 2 Hz swing of the given g, field (mx, my, -40) uT. */
    private static long feed(SensorManager sensors, long t, int samples, double swing, double mx, double my) {
        Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Samples are 40 ms apart (25 Hz), so 25 samples span 1 s and 150 span 6 s; from t = 1e9
        // ns, 25 samples return 2e9, letting the next feed continue without timestamps going back.
        for (int i = 0; i < samples; i++, t += 40_000_000L) {
            // z is 9.82 scaled by 1 + swing·sin(4π·seconds): swing 0.3 swings between about 6.87
            // and 12.77, one cycle per 0.5 s; swing 0 stays at 9.82.
            float z = (float) (9.82 * (1 + swing * Math.sin(2 * Math.PI * 2 * t / 1e9)));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accel).setTimestamp(t).setValues(new float[] {0f, 0f, z}).build());
            // Each accelerometer event is paired with a magnetometer event of the same timestamp.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(mag).setTimestamp(t).setValues(new float[] {(float) mx, (float) my, -40f}).build());
        }
        return t;
    }

    @Test
    public void mockupPlaysStatesInOrderUntilStopped() throws Exception {
        LocationManager m = loaded();
        List<LocationState> states = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            states.add(new LocationState(Venue.at(i, 0), 1.0 + i, LocationStatus.CONFIRMED));
        }
        m.startMockupLocation(states, 0.02);
        // Five locations from three states means playback wrapped round at least once.
        await(() -> listener.locations.size() >= 5, "five mock locations");
        m.stopMockupLocation();
        // A timer run already under way when stopped may still post its point.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        int count = listener.locations.size();
        for (int i = 0; i < count; i++) {
            // Location i must equal state i mod 3: the fifth (i = 4) is state 1, proving order and
            // cycling.
            assertEquals(states.get(i % 3).getLocation(), listener.locations.get(i));
        }
        // After a further pause the count must not grow, so playback has really stopped.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, listener.locations.size());

        m.startNavigation();
        // With navigation running, even a single-state mockup must throw LocationException.
        assertThrows(LocationException.class, () -> m.startMockupLocation(states.get(0)));
    }

    @Test
    public void shortestPathFollowsTheLinksAndMicelloGivesTheLevel() throws Exception {
        LocationManager none = open("no-such-map");
        // The query is made right away; the test does not wait for the failed load.
        assertThrows(LocationException.class, () -> none.getShortestPath(Venue.at(2, 1), Venue.at(9, 6)));
        LocationManager m = loaded();

        // (2,1) -> (2,0) -> node 2 (10,0) -> (10,6) -> (9,6): 1 + 8 + 6 + 1 m
        Matcher path = Pattern.compile("pathLength=([0-9.]+), segmentLengths=\\[([^\\]]*)\\]")
                .matcher(m.getShortestPath(Venue.at(2, 1), Venue.at(9, 6)).toString());
        // The path is checked only through its toString text: group 1 is the total length, group 2
        // the comma-separated leg lengths.
        assertTrue(path.find());
        assertEquals(16.0, Double.parseDouble(path.group(1)), 1e-3);
        String[] legs = path.group(2).split(", ");
        // Four legs, compared in order with a 1e-3 tolerance.
        assertEquals(4, legs.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(new double[] {1, 8, 6, 1}[i], Double.parseDouble(legs[i]), 1e-3);
        }
        assertTrue(m.convertToMicelloCoordinate(Venue.at(2, 1)).toString().contains("levelId=100"));
    }

    @Test
    public void zoneIsEnteredOnceAndLeftOnce() throws Exception {
        LocationManager m = loaded();
        // The test's Zone goes straight into the manager's zone list; the listener is added after
        // it.
        m.getGeofencingManager().zones.add(new Zone(m, "lobby", Venue.at(5, 0)));
        m.getGeofencingManager().addListener(listener);

        // The updates pass the zone centre at x 5 and move on, so exactly one entered and one
        // exited lobby event are expected.
        for (double x : new double[] {0, 5, 5.5, 9, 9.5}) {
            m.onLocationUpdate(Venue.at(x, 0), 2.0, LocationStatus.CONFIRMED, PositionSource.STEP);
        }
        // Idling first lets any posted zone callbacks run before the log is copied.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> zoneEvents = new ArrayList<>(listener.log);
        // Other entries in the shared log are dropped; only lobby events are compared, in order.
        zoneEvents.removeIf(e -> !e.contains("lobby"));
        assertEquals(Arrays.asList("entered lobby", "exited lobby"), zoneEvents);
        // A newly built key with the same text equals the zone's id.
        assertEquals(new LocationKey("lobby"), m.getGeofencingManager().zones.get(0).getId());
    }

    @Test
    public void callbacksStillReachListenersWhileTheBeaconLoggerRuns() throws Exception {
        LocationManager m = loaded();
        // Set directly on the singleton; the finally block restores NOT_STARTED so later tests
        // don't see RUNNING.
        BeaconLogger.getInstance().state = ServiceState.RUNNING;
        try {
            // The update callbacks are called directly, with no sensors or scans involved.
            m.onLocationUpdate(Venue.at(0, 0), 2.0, LocationStatus.CONFIRMED, PositionSource.STEP);
            m.onHeadingUpdate(Math.PI / 2, HeadingStatus.CONFIRMED);
            m.onActivityUpdate(MotionType.WALKING);
        } finally {
            BeaconLogger.getInstance().state = ServiceState.NOT_STARTED;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // containsAll ignores order and any other entries.
        assertTrue(listener.log.containsAll(Arrays.asList("location CONFIRMED", "heading", "motion WALKING")));
    }

    /** A caller's zone: within 2 m of a centre, read from the manager's location. */
    static final class Zone extends BaseSensor {
        private final LocationManager manager;
        private final String id;
        private final SLCoordinate3D centre;

        Zone(LocationManager manager, String id, SLCoordinate3D centre) {
            this.manager = manager;
            this.id = id;
            this.centre = centre;
        }

        /**
         * Length of the local offset between the manager's location and the centre, measured from
         * (0, 0).
         */
        private double distance() {
            return unnamed.GeoReference.toLocalOffset(manager.location, centre, 0.0).distanceTo(new unnamed.Point2D(0, 0));
        }

        /**
         * isReady and hasData are complements: a distance of exactly 2.0 counts as hasData, not
         * isReady.
         */
        public boolean isReady() {
            return distance() < 2.0;
        }

        public boolean hasData() {
            return distance() >= 2.0;
        }

        public SensorData getLatestData() {
            return null;
        }

        /**
         * A new key on each call, so the zone test relies on key equality, not identity.
         */
        public LocationKey getId() {
            return new LocationKey(id);
        }
    }

    @Test
    public void periodicUpdatesAndForegroundSwitchThePowerMode() throws Exception {
        LocationManager m = loaded();
        m.startNavigation();
        // Heading must be on as soon as navigation starts.
        assertTrue(PowerProbe.headingOn());
        // The background check runs at once on a timer thread: BACKGROUND_HIGH turns the heading
        // off; FOREGROUND brings it back.
        m.startPeriodicUpdates();
        await(() -> !PowerProbe.headingOn(), "a background power mode");
        m.onAppForeground();
        // Checked without waiting or idling, so the foreground switch must take effect during the
        // call.
        assertTrue(PowerProbe.headingOn());
    }
}
