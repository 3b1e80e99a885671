package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationManager;
import com.dorvofen.location.LocationState;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.SLCoordinate2D;
import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.Venue;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's jobs on the shipped map: a Wi-Fi fix from LocationUpdater, the compass heading from
 * MeasurementModel, and the radio gates the scans pass.
 */
@RunWith(RobolectricTestRunner.class)
public class PositioningEngineTest {

    private static final String MAP = "stubs/server/maps/0f8fad5b-d9cb-469f-a165-70867728950e_1.slm";
    // The map's network location.
    private static final double LAT = 47.3769, LNG = 8.5417;

    private NetworkMap net;
    private RadioMap radio;
    private NetPos spot;

    /** A NavigationController whose createMode builds the tracker as LocationManager's does. */
    static final class Controller extends NavigationController {
        final List<Object[]> fixes = Collections.synchronizedList(new ArrayList<Object[]>());

        @Override
        public Tracker createMode(NetworkMap network, RadioMap context) {
            return new LocationUpdater(network, context);
        }

        @Override
        public Class<? extends Tracker> getModeClass() {
            return LocationUpdater.class;
        }

        @Override
        public void onLocationUpdate(SLCoordinate3D location, double accuracy, LocationStatus status,
                PositionSource source) {
            super.onLocationUpdate(location, accuracy, status, source);
            fixes.add(new Object[] { location, status, source });
        }
    }

    /** Records what a tracker publishes. */
    static final class Recorder implements NavListener {
        final List<Object[]> fixes = new ArrayList<Object[]>();

        public void onLocationUpdate(SLCoordinate3D pos, double stdDev, LocationStatus status, PositionSource source) {
            fixes.add(new Object[] { pos, status, source });
        }

        public void onHeadingUpdate(double heading, HeadingStatus status) {
        }

        public void onActivityUpdate(MotionType motionType) {
        }
    }

    /** Records the headings MeasurementModel reports. */
    static final class Headings implements EstimateListener {
        final List<Double> values = new ArrayList<Double>();

        public void update(double heading, HeadingStatus status) {
            values.add(heading);
        }

        public double getEstimate() {
            return 0;
        }
    }

    private final List<Object> registered = new ArrayList<Object>();

    @After
    public void tearDown() {
        for (Object o : registered) {
            if (o instanceof Tracker) {
                ((Tracker) o).stop();
            } else if (o instanceof NavigationController) {
                ((NavigationController) o).stopNavigation();
            } else {
                ListenerHub.removeListener((HubListener) o);
            }
        }
        PositionConfig.getInstance().setDefaults();
    }

    /** The shipped map; the spot is the middle sample of its first radio link. */
    @Before
    public void setUp() throws Exception {
        BuildingMap map = BuildingMap.parse(new FileInputStream(MAP));
        net = map.getSubMap(new ArrayList<StringId>(map.toMapCore().getSubMapStates().keySet()).get(0));
        radio = map.radioMap;
        radio.regionIndex = net;
        RadioLink link = radio.links.get(new LinkId(1));
        spot = new NetPos(link.linkId, link.distanceInterval * (link.numberOfPoints / 2));
    }

    /** A 2.4 GHz Wi-Fi scan of every access point of the map at the spot, with the map's levels. */
    private ArrayList<WifiMeasurement> scan(long nanos, boolean known) {
        ArrayList<WifiMeasurement> list = new ArrayList<WifiMeasurement>();
        RadioLink link = radio.links.get(spot.linkId);
        for (MeasurementId id : link.radioData.keySet()) {
            int level = (int) Math.round(link.signalAt(spot.distance, id));
            MeasurementId bssid = known ? id : new MeasurementId("ff" + id.value.substring(2));
            list.add(new WifiMeasurement(nanos, nanos / 1000000, bssid, "net", "[ESS]", 2437, level));
        }
        return list;
    }

    private Controller loadedController() throws Exception {
        Controller c = new Controller();
        c.loadMap(new StreamHolder(new FileInputStream(MAP)), null);
        c.autoSelectFloor();
        c.startNavigation();
        registered.add(c);
        return c;
    }

    private static boolean waitFor(List<Object[]> fixes, int count) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            if (fixes.size() >= count) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void wifiScansMatchingOneSpotGiveConfirmedWifiFixThere() throws Exception {
        Controller c = loadedController();
        for (int i = 0; i < 3; i++) {
            ItemsHub.notifyItems(scan((1 + 2 * i) * 1000000000L, true));
        }
        // A reinit publishes nothing, so not every scan gives a fix; the last one must be confirmed.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (c.fixes.isEmpty() || c.fixes.get(c.fixes.size() - 1)[1] != LocationStatus.CONFIRMED) {
            assertTrue("no confirmed fix: " + c.fixes.size(), System.nanoTime() < end);
            Thread.sleep(10);
        }
        Object[] last = c.fixes.get(c.fixes.size() - 1);
        assertEquals(PositionSource.WIFI, last[2]);
        FloorPoint at = net.getGeoRef().toLocalPoint((SLCoordinate3D) last[0]);
        assertTrue("off by " + at.distanceTo(net.toPoint(spot)), at.distanceTo(net.toPoint(spot)) < 3.0);
        assertEquals(LocationStatus.CONFIRMED, c.locationStatus);
    }

    @Test
    public void scansOfUnknownAccessPointsGiveNoLocation() throws Exception {
        Controller c = loadedController();
        for (int i = 0; i < 3; i++) {
            ItemsHub.notifyItems(scan((1 + 2 * i) * 1000000000L, false));
        }
        assertTrue(waitFor(c.fixes, 3));
        for (Object[] fix : c.fixes) {
            assertEquals(LocationStatus.NO_LOCATION_AVAILABLE, fix[1]);
        }
    }

    /**
     * Wi-Fi scans come through ItemsHub and must pass the Wi-Fi switch, not the Bluetooth one:
     * either Wi-Fi band on lets them in, Bluetooth off does not stop them, both bands off do.
     */
    @Test
    public void wifiScansAreGatedByTheWifiSwitchOnly() throws Exception {
        RadioEnableState state = PositionConfig.getInstance().radioEnableState;

        Object[][] cases = {
            { OnOffState.OFF, SwitchState.ON, PowerState.ON, true },
            { OnOffState.ON, SwitchState.OFF, PowerState.ON, true },
            { OnOffState.ON, SwitchState.OFF, PowerState.OFF, false },
        };
        for (Object[] k : cases) {
            state.bluetoothEnableState = (OnOffState) k[0];
            state.wifi2p4GHzEnableState = (SwitchState) k[1];
            state.wifi5GHzEnableState = (PowerState) k[2];
            DefaultNavFilter filter = new DefaultNavFilter(net, radio);
            Recorder recorder = new Recorder();
            filter.setListener(recorder);
            filter.start();
            registered.add(filter);
            ItemsHub.notifyItems(scan(1000000000L, true));
            filter.stop();
            assertEquals(k[0] + " " + k[1] + " " + k[2], k[3], !recorder.fixes.isEmpty());
        }
    }

    /** WIFI_ONLY turns step detection off; the next mode turns it back on, however WIFI_ONLY was left. */
    @Test
    public void stepDetectionComesBackAfterWifiOnly() throws Exception {
        Controller c = loadedController();
        PositionConfig config = PositionConfig.getInstance();
        c.setPositioningMode(LocalizationMode.WIFI_ONLY);
        c.setPositioningMode(LocalizationMode.WIFI_ONLY);
        assertFalse(config.useStepDetect);
        c.setPositioningMode(LocalizationMode.DR_WIFI);
        assertTrue(config.useStepDetect);

        c.setPositioningMode(LocalizationMode.WIFI_ONLY);
        c.autoSelectFloor();
        c.setPositioningMode(LocalizationMode.DR_WIFI);
        assertTrue(config.useStepDetect);
    }

    /** reset takes the accuracy as a 1-sigma radius, as the constructor does. */
    @Test
    public void positionTrackerResetKeepsTheAccuracyRadius() {
        SLCoordinate3D at = net.getGeoRef().toLatLng(net.toPoint(spot));
        PositionTracker tracker = new PositionTracker(net, at, 1.0);
        tracker.reset(at, 3.0);
        assertEquals(3.0, tracker.getAccuracy(), 1e-9);
    }

    /** Mockup playback, as LocationManager drives it: started, stopped and started again. */
    @Test
    public void mockupPlayerStartsAgainAfterStop() throws Exception {
        Venue.serve();
        LocationManager m = new LocationManager(RuntimeEnvironment.getApplication(), Venue.MAP_ID, "cust-1");
        MockupPlayer player = new MockupPlayer(m, Collections.singletonList(
                new LocationState(Venue.at(0, 0), 1.0, LocationStatus.CONFIRMED)), 60);
        NavigationState state = player.stop(player.start(NavigationState.IDLE));
        assertEquals(NavigationState.MOCKUP_STARTED, player.start(state));
        player.stop(NavigationState.MOCKUP_STARTED);
    }

    private static MeasurementModel headingModel(Headings headings) {
        MeasurementModel model = new MeasurementModel(false);
        model.setOrigin(new SLCoordinate2D(LAT, LNG));
        model.listener = headings;
        ListenerHub.addListener(model);
        return model;
    }

    @Test
    public void flatDevicePointingEastHeadsHalfPi() {
        Headings headings = new Headings();
        registered.add(headingModel(headings));
        // Lying flat: gravity along +z (in g). Top (y) to the east, so x points south; the field
        // points north and down, 20 µT and 40 µT.
        for (int i = 1; i <= 20; i++) {
            long t = i * 20000000L;
            ListenerHub.notifyAccelerometerEvent(new AccelerometerMeasurement(t, 0.0, 0.0, 1.0));
            ListenerHub.notifyMagnetometerEvent(new MagnetometerMeasurement(t, -20.0, 0.0, -40.0));
        }
        assertFalse(headings.values.isEmpty());
        // The declination at the map's origin is a few degrees.
        assertEquals(Math.PI / 2, headings.values.get(headings.values.size() - 1), 0.1);
    }

    /**
     * While the gyroscope runs, a field whose strength jumps (a magnet nearby) must not swing the
     * heading; the turn the gyroscope measures still counts.
     */
    @Test
    public void disturbedFieldIsIgnoredWhileTheGyroscopeRuns() {
        Headings headings = new Headings();
        registered.add(headingModel(headings));
        long t = 0;
        for (int i = 0; i < 50; i++) {
            t += 20000000L;
            ListenerHub.notifyAccelerometerEvent(new AccelerometerMeasurement(t, 0.0, 0.0, 1.0));
            ListenerHub.notifyGyroEvent(new GyroMeasurement(t, 0.0, 0.0, 0.0));
            ListenerHub.notifyMagnetometerEvent(new MagnetometerMeasurement(t, -20.0, 0.0, -40.0));
        }
        double east = headings.values.get(headings.values.size() - 1);
        // Half a second turning clockwise at 1 rad/s inside a strong field whose north is the top
        // (heading 0), so taking it would pull the heading back the other way.
        for (int i = 0; i < 25; i++) {
            t += 20000000L;
            ListenerHub.notifyGyroEvent(new GyroMeasurement(t, 0.0, 0.0, -1.0));
            ListenerHub.notifyMagnetometerEvent(new MagnetometerMeasurement(t, 0.0, 200.0, -40.0));
        }
        // Reports come at most every 0.1 s, so the last one may lag the turn by 0.1 rad.
        assertEquals(east + 0.5, headings.values.get(headings.values.size() - 1), 0.15);
    }
}
