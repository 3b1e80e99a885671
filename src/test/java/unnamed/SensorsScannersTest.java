/*
 * Drives the sensor, scanner and power-mode code under Robolectric and records what reaches the
 * hubs. It covers steps and motion type from synthetic accelerometer swings, the pressure-based
 * count, Wi-Fi and BLE batches and sensor events from a started LocationManager, the logger's
 * tags, and the scan intervals and options each power mode sets. The inner Hubs listener appends
 * every callback to hubEvents, and Controller appends location sources and activities to sources.
 * Objects put in cleanup are stopped after each test, and the shared PositionConfig is reset to
 * defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import com.dorvofen.location.LocationManager;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.Venue;

import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

/**
 * Steps and motion type from the accelerometer, the Wi-Fi, BLE and sensor data paths as
 * LocationManager starts them, and the power modes.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorsScannersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds PositionSource values and MotionType values in arrival order. It is a synchronized
     * list because the test thread polls it while the engine may still be appending.
     */
    private final List<Object> sources = Collections.synchronizedList(new ArrayList<Object>());
    /**
     * Holds each sensor event, each copied scan batch and the string "rotated" in arrival order.
     * It is read and cleared by the test thread while scanner threads may append.
     */
    private final List<Object> hubEvents = Collections.synchronizedList(new ArrayList<Object>());
    /**
     * Holds only LocationManager and NavigationController instances, and only the test thread
     * touches it.
     */
    private final List<Object> cleanup = new ArrayList<Object>();

    /** Records every item, result and sensor callback. */
    private final class Hubs implements ItemsListener, ResultListener, HubListener {
        /**
         * Copies the batch, so the record keeps its contents whatever the sender later does with
         * its list.
         */
        public void onItems(ArrayList<WifiMeasurement> list) { hubEvents.add(new ArrayList<Object>(list)); }
        public void onResults(List<Measurement> list) { hubEvents.add(new ArrayList<Object>(list)); }
        public void onAccelerometerEvent(AccelerometerMeasurement m) { hubEvents.add(m); }
        public void onGyroEvent(GyroMeasurement m) { hubEvents.add(m); }
        public void onMagnetometerEvent(MagnetometerMeasurement m) { hubEvents.add(m); }
        public void onPressureEvent(PressureMeasurement m) { hubEvents.add(m); }
        /**
         * A display-rotation update is recorded as the marker string "rotated", which the
         * screen-axes test expects between sensor events.
         */
        public void onUpdated() { hubEvents.add("rotated"); }
    }

    private final Hubs hubs = new Hubs();

    @After
    public void tearDown() {
        // Removes the listener from all three hubs whether or not the test added it, so no test
        // leaks callbacks into the next.
        ItemsHub.removeListener(hubs);
        ListenerRegistry.removeListener(hubs);
        ListenerHub.removeListener(hubs);
        for (Object o : cleanup) {
            // Any entry that is not a LocationManager is cast to NavigationController, because
            // these are the only two kinds added.
            if (o instanceof LocationManager) {
                ((LocationManager) o).stopNavigation();
            } else {
                ((NavigationController) o).stopNavigation();
            }
        }
        // The power-mode and scanner tests change fields on the shared config singleton, so it is
        // reset after every test.
        PositionConfig.getInstance().setDefaults();
    }

    // ---- steps and motion type ------------------------------------------------------------------

    /** The engine LocationManager builds, on the shipped map; records sources and activities. */
    private final class Controller extends NavigationController {
        /**
         * Builds the same LocationUpdater tracker that LocationManager uses, so steps reach
         * onLocationUpdate as STEP sources.
         */
        public Tracker createMode(NetworkMap network, RadioMap radio) { return new LocationUpdater(network, radio); }
        public Class<? extends Tracker> getModeClass() { return LocationUpdater.class; }
        public void onLocationUpdate(SLCoordinate3D at, double acc, LocationStatus status, PositionSource source) {
            super.onLocationUpdate(at, acc, status, source);
            sources.add(source);
        }
        /**
         * Activity updates go into the same list as location sources, so a test that expects an
         * empty list also rules out any motion report.
         */
        public void onActivityUpdate(MotionType type) { sources.add(type); }
    }

    /** 25 Hz accelerometer samples (in g) of a 2 Hz swing around 1 g; returns the next timestamp. */
    private static long accelerate(long t, double seconds, double swing) {
        // Takes 25 samples per second, 40 ms apart, so 6 seconds gives 150 samples. The returned t
        // is the timestamp after the last sample.
        for (int i = 0; i < seconds * 25; i++, t += 40_000_000L) {
            // Acceleration is 1 g plus a 2 Hz sine. For example, with swing 0.3 at t = 1.125e9 ns,
            // sin(2π·2·1.125) = sin(4.5π) = 1, giving 1.3 g. Swing 0 keeps a constant 1 g.
            ListenerHub.notifyAccelerometerEvent(new AccelerometerMeasurement(t, 0, 0,
                    1 + swing * Math.sin(2 * Math.PI * 2 * t / 1e9)));
        }
        return t;
    }

    @Test
    public void walkingGivesStepUpdatesAndWalkingStandingStillGivesNone() throws Exception {
        Controller c = new Controller();
        c.loadMap(new StreamHolder(new FileInputStream(
                "stubs/server/maps/" + Venue.MAP_ID + "_1.slm")), null);
        c.autoSelectFloor();
        c.startNavigation();
        cleanup.add(c);

        // Six seconds of constant 1 g starting at 1 s; the next timestamp returned is 7e9 ns.
        long t = accelerate(1_000_000_000L, 6, 0.0);
        // Gives the engine's own threads time to publish anything before asserting that standing
        // still produced nothing.
        Thread.sleep(300);
        assertEquals("standing still", Collections.emptyList(), sources);

        // Six seconds of a 2 Hz swing of 0.3 g is twelve swings, which matches the twelve STEP
        // updates expected.
        accelerate(t, 6, 0.3);
        long end = System.nanoTime() + 10_000_000_000L;
        // Polls for up to 10 seconds until WALKING has been reported and at least twelve STEP
        // updates arrived.
        while (!sources.contains(MotionType.WALKING) || Collections.frequency(sources, PositionSource.STEP) < 12) {
            assertTrue("got " + sources, System.nanoTime() < end);
            Thread.sleep(10);
        }
        // Waits again so that an extra, thirteenth step would show up before the exact count is
        // asserted.
        Thread.sleep(300);
        assertEquals(12, Collections.frequency(sources, PositionSource.STEP));
    }

    @Test
    public void motionStateChangeReportsTheConfiguredStepLength() {
        MotionStateTracker tracker = new MotionStateTracker();
        List<Double> lengths = new ArrayList<Double>();
        // The listener records only the step length that each state change reports.
        tracker.listeners.add((state, length) -> lengths.add(length));
        tracker.stepFrequency = 2;
        // With stepFrequency set to 2, a single updateState must report exactly one change, with
        // length 0.7.
        tracker.updateState();
        assertEquals(Collections.singletonList(0.7), lengths);
    }

    /** A pressure rise caught before any stable baseline counts as none; the next one still counts. */
    @Test
    public void pressureChangeBeforeAnyBaselineKeepsLaterChangesCounted() {
        List<Integer> counts = new ArrayList<Integer>();
        HeadingChangeDetector detector = new HeadingChangeDetector(new HeadingListener() {
            public void onStateChanged(HeadingChangeState state) { }
            public void onStepCount(int step) { counts.add(step); }
        });
        // Two samples a second: 1000 hPa, 1001 hPa just as the filter settles (9 s), 1002 hPa at 30 s.
        for (int i = 0; i < 100; i++) {
            // Samples arrive every 0.5 s, 100 of them spanning 50 s. Index 18 is the 9 s rise to
            // 1001 hPa and index 60 is the 30 s rise to 1002 hPa.
            detector.onPressureEvent(new PressureMeasurement(i * 500_000_000L, i < 18 ? 1000 : i < 60 ? 1001 : 1002));
        }
        // A single report of -2 shows that only the later rise produced a count.
        assertEquals(Collections.singletonList(-2), counts);
    }

    // ---- data paths, started by LocationManager -----------------------------------------------

    private LocationManager started() throws Exception {
        // Serves the venue map and starts the manager. startNavigation is called only after the
        // recorder has seen "loaded".
        Venue.serve();
        Venue.Recorder recorder = new Venue.Recorder();
        LocationManager m = new LocationManager(app, Venue.MAP_ID, "cust-1");
        cleanup.add(m);
        m.registerListener(recorder);
        Venue.await(() -> recorder.has("loaded"), "loaded");
        m.startNavigation();
        return m;
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void wifiAndBleScansReachTheirHubsUntilNavigationStops() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One scan result at 5180 MHz with level -61, which the assertions below expect as a 5 GHz
        // measurement with rssi -61.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("venue", "AA:BB:CC:00:11:22", "[WPA2]", -61, 5180)));
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enables the Bluetooth adapter so that starting navigation also starts an LE scan.
        shadowOf(adapter).setEnabled(true);
        // The hubs are registered before navigation starts, so the first Wi-Fi batch is recorded.
        ItemsHub.addListener(hubs);
        ListenerRegistry.addListener(hubs);
        LocationManager m = started();

        // Wi-Fi: the scan's broadcast gives a batch; the next scan follows the 600 ms floor (real
        // time since the scan started counts against it).
        shadowOf(Looper.getMainLooper()).idle();
        int batches = hubEvents.size();
        assertTrue(batches > 0);
        WifiMeasurement w = (WifiMeasurement) ((List<?>) hubEvents.get(0)).get(0);
        // The BSSID arrives as lower-case hex with the colons removed.
        assertEquals("aabbcc001122", w.getId().value);
        assertEquals(FrequencyBand.WIFI_5GHz, w.getBand());
        assertEquals(-61.0, w.getRssi(), 0.0);
        idleFor(600);
        assertTrue(hubEvents.size() > batches);

        // BLE: an iBeacon record and a named device, handed on when the 1300 ms window closes.
        shadowOf(wifi).setScanResults(Collections.emptyList());
        // The started scanner has registered exactly one LE callback, and the test feeds
        // advertisements into it directly.
        BluetoothAdapter.LeScanCallback cb = shadowOf(adapter).getSingleLeScanCallback();
        cb.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"), -70, iBeaconRecord());
        android.bluetooth.BluetoothDevice tag = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(tag).setName("tag-7");
        // This record holds only a flags field, so the device is identified by its name tag-7.
        cb.onLeScan(tag, -80, new byte[] { 2, 1, 6 });
        hubEvents.clear();
        // DeviceRecordTask runs on its own threads; a record that misses a window lands in the next.
        List<Object> ble = new ArrayList<Object>();
        // Runs at most 100 rounds, each sleeping 20 ms of real time and then advancing the looper
        // by one 1300 ms window, and stops once two BLE items have been gathered.
        for (int round = 0; ble.size() < 2 && round < 100; round++) {
            Thread.sleep(20);
            idleFor(1300);
            // A synchronizedList must be locked by hand while iterating, because scanner threads
            // may append during the loop.
            synchronized (hubEvents) {
                for (Object batch : hubEvents) {
                    ble.addAll((List<?>) batch);
                }
                hubEvents.clear();
            }
        }
        assertEquals(2, ble.size());
        // The order of the two items within their batches is not fixed, so the beacon is picked by
        // type.
        IBeaconMeasurement beacon = (IBeaconMeasurement) (ble.get(0) instanceof IBeaconMeasurement ? ble.get(0) : ble.get(1));
        assertEquals("000a_0102_a0a1a2a3a4a5a6a7a8a9aaabacadaeaf", beacon.getId().value);
        assertEquals(-59, beacon.txPower);
        assertEquals(FrequencyBand.BLE_IBEACON, beacon.getBand());
        assertTrue(ble.toString().contains("tag-7"));
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        m.stopNavigation();
        // Advances the looper by two 1300 ms windows so that the scanner's shutdown tasks run.
        idleFor(2600);
        // After stop there must be no LE callback left and no WifiScanReceiver or BleStateReceiver
        // still registered.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(
                r -> r.broadcastReceiver instanceof WifiScanReceiver || r.broadcastReceiver instanceof BleStateReceiver));
    }

    /** An iBeacon advertisement: major 1, minor 2, tx power -59. */
    private static byte[] iBeaconRecord() {
        byte[] record = new byte[30];
        byte[] head = { 2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15 };
        System.arraycopy(head, 0, record, 0, head.length);
        // The sixteen bytes from index 9 take the values 0xa0 to 0xaf, which appear in that order
        // in the beacon id asserted above.
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) (0xa0 + i);
        }
        record[25] = 1;
        record[26] = 2;
        record[28] = 10;
        record[29] = (byte) 0xc5;
        return record;
    }

    /** While the logger runs, each path writes its line and still hands its data on. */
    @Test
    public void whileLoggingRunsEveryPathWritesItsLineAndHandsItsDataOn() throws Exception {
        // BeaconLogger is a singleton. Its writer and state are swapped here and restored in
        // finally, so other tests see the logger as before.
        BeaconLogger log = BeaconLogger.getInstance();
        StringWriter lines = new StringWriter();
        PrintWriter out = log.writer;
        // Autoflush makes every logged line appear in the StringWriter at once.
        log.writer = new PrintWriter(lines, true);
        log.state = ServiceState.RUNNING;
        try {
            SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            // The accelerometer is added before SensorPowerManager is built, so FOREGROUND can
            // register a listener on it.
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setScanResults(Collections.singletonList(
                    ShadowScanResult.newInstance("venue", "AA:BB:CC:00:11:22", "[WPA2]", -61, 5180)));
            ListenerHub.addListener(hubs);
            ItemsHub.addListener(hubs);
            ListenerRegistry.addListener(hubs);

            SensorPowerManager power = new SensorPowerManager(app);
            power.setPowerMode(PowerMode.FOREGROUND);
            // Sends an upright reading of 9.82 on z; it reaches the hubs as the second event,
            // after a rotation update.
            send(sm, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.82f);
            // Scan broadcasts are passed on only with notifyEnabled set, and the receiver is
            // called directly, with no intent.
            power.wifiScanner.notifyEnabled = true;
            new WifiScanReceiver(power.wifiScanner).onReceive(app, null);
            BleScanner ble = power.bleScanner.scanner;
            // Gives the BLE scanner fresh entry maps, so that recordScan has somewhere to store
            // the two devices.
            ble.deviceEntries = new HashMap<>();
            ble.recordEntries = new HashMap<>();
            ble.recordScan(new BluetoothMeasurement(1, 1, null, "00:11:22:33:44:55", -70, 0, iBeaconRecord()));
            ble.recordScan(new BluetoothMeasurement(1, 1, "tag-7", "00:11:22:33:44:66", -80, 0, new byte[] { 2, 1, 6 }));
            // Running the restart task hands the recorded entries on as one batch of two.
            new ScanRestartTask(ble).run();

            // The rotation, the acceleration, the Wi-Fi batch and the BLE batch of two.
            assertEquals(4, hubEvents.size());
            assertTrue(hubEvents.get(1) instanceof AccelerometerMeasurement);
            assertEquals(1, ((List<?>) hubEvents.get(2)).size());
            assertEquals(2, ((List<?>) hubEvents.get(3)).size());
            // Each tag must appear in the captured log text, showing that every path wrote its
            // line while its data still reached the hubs.
            for (String tag : new String[] { "$ASPM", "$AORM", "$AACC", "$AWFI", "$AMSC", "$ABTI", "$ABLT", "$ABGT" }) {
                assertTrue(tag, lines.toString().contains(tag));
            }
        } finally {
            log.state = ServiceState.NOT_STARTED;
            log.writer = out;
        }
    }

    @Test
    public void sensorEventsReachListenerHubInScreenAxesUntilNavigationStops() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // All four sensor types are added before navigation starts, so LocationManager registers
        // listeners on each of them.
        for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_PRESSURE,
                Sensor.TYPE_MAGNETIC_FIELD }) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
        LocationManager m = started();
        // The hubs are registered only after the start, so the first recorded event comes from the
        // readings sent below.
        ListenerHub.addListener(hubs);

        // A reading of 9.82 on y comes out as 1.0 on y, so readings are delivered in units of g.
        send(sm, Sensor.TYPE_ACCELEROMETER, 0f, 9.82f, 0f);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The display turns to 90 degrees between the first and second readings, and the next
        // "rotated" marker shows that the change was noticed.
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // At ROTATION_90 the device axes map to screen axes as x' = -y and y' = x. So gyro (0.5,
        // 0) comes out as (0, 0.5), and the field (0, 20) gives magX -20.
        send(sm, Sensor.TYPE_GYROSCOPE, 0.5f, 0f, 0f);
        send(sm, Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
        send(sm, Sensor.TYPE_PRESSURE, 1013.25f);

        // Six events: two rotation markers and one event for each of the four readings, in the
        // order they were sent.
        assertEquals(6, hubEvents.size());
        assertEquals("rotated", hubEvents.get(0));
        AccelerometerMeasurement a = (AccelerometerMeasurement) hubEvents.get(1);
        assertEquals(1.0, a.accelY, 1e-6);
        assertEquals("rotated", hubEvents.get(2));
        GyroMeasurement g = (GyroMeasurement) hubEvents.get(3);
        assertEquals(0.0, g.gyroX, 1e-6);
        assertEquals(0.5, g.gyroY, 1e-6);
        MagnetometerMeasurement b = (MagnetometerMeasurement) hubEvents.get(4);
        assertEquals(-20.0, b.magX, 1e-6);
        assertEquals(1013.25, ((PressureMeasurement) hubEvents.get(5)).pressure, 1e-3);

        m.stopNavigation();
        // Stopping navigation must unregister every sensor listener.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    private static void send(SensorManager sm, int type, float... values) {
        // Builds an event for the default sensor of the given type, stamped with the current
        // nanoTime, and sends it to all listeners registered on the SensorManager.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(type)).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    // ---- power modes ----------------------------------------------------------------------------

    @Test
    public void powerModesSwitchScanIntervalsSensorsAndOptions() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The config is reset before SensorPowerManager is built, so every stage starts from
        // default options.
        PositionConfig.getInstance().setDefaults();
        SensorPowerManager power = new SensorPowerManager(app);
        PositionConfig config = power.config;

        power.setPowerMode(PowerMode.FOREGROUND);
        // In FOREGROUND the Wi-Fi scan interval is 0 and the accelerometer listener is registered.
        assertEquals(0, power.wifiScanner.scanIntervalMs);
        assertFalse(shadowOf(sm).getListeners().isEmpty());
        // An option changed in the foreground is what leaving FOREGROUND saves.
        config.useHeading = false;

        // BACKGROUND_HIGH keeps continuous scans and sensors, keeps heading off and turns step
        // detection on.
        power.setPowerMode(PowerMode.BACKGROUND_HIGH);
        assertEquals(0, power.wifiScanner.scanIntervalMs);
        assertFalse(shadowOf(sm).getListeners().isEmpty());
        assertFalse(config.useHeading);
        assertTrue(config.useStepDetect);

        // The timer task: the time since the last scan of a known radio, then since going to the
        // background, picks the stage.
        StateTimerTask task = new StateTimerTask(power);
        long now = System.currentTimeMillis();
        // 120 s since the last scan of a known radio gives a 30 s interval, unregisters the
        // sensors and turns step detection off.
        power.lastScanTime = now - 120_000;
        task.run();
        assertEquals(30_000, power.wifiScanner.scanIntervalMs);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        assertFalse(config.useStepDetect);
        // 600 s without a known scan lengthens the interval to 300 s.
        power.lastScanTime = now - 600_000;
        task.run();
        assertEquals(300_000, power.wifiScanner.scanIntervalMs);
        // A fresh scan brings the interval back to 0.
        power.lastScanTime = now;
        task.run();
        assertEquals(0, power.wifiScanner.scanIntervalMs);
        // Two hours since going to the background gives 30 s even with a fresh scan, and thirteen
        // hours gives 300 s.
        power.periodicStartTime = now - 2 * 3600_000;
        task.run();
        assertEquals(30_000, power.wifiScanner.scanIntervalMs);
        power.periodicStartTime = now - 13 * 3600_000;
        task.run();
        assertEquals(300_000, power.wifiScanner.scanIntervalMs);

        // Returning to FOREGROUND restores continuous scans and sensors. useHeading stays false,
        // the value saved on leaving the foreground, and step detection is on again.
        power.setPowerMode(PowerMode.FOREGROUND);
        assertEquals(0, power.wifiScanner.scanIntervalMs);
        assertFalse(shadowOf(sm).getListeners().isEmpty());
        assertFalse(config.useHeading);
        assertTrue(config.useStepDetect);
    }
}
