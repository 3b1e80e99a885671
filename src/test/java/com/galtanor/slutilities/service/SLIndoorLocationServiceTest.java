/*
 * Tests the Android service that runs a location manager for the map and customer id in its start
 * intent and reports each callback as a broadcast. A Receiver subclass registered for all nine
 * action names records decoded callbacks through a Venue.Recorder. Robolectric's record of sent
 * broadcasts lets tests check actions and their order. Tests cover loading and positioning, power
 * modes switching on bind and unbind, mockup states from the extras, a second start replacing the
 * first run, and decoding of every broadcast after a parcel round trip.
 */
package com.galtanor.slutilities.service;

import static com.dorvofen.location.Venue.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Parcel;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationKey;
import com.dorvofen.location.LocationState;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.TokenProvider;
import com.dorvofen.location.Venue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.PowerProbe;

@RunWith(RobolectricTestRunner.class)
public class SLIndoorLocationServiceTest {
    /**
     * Action suffixes the receiver listens for; setUp prefixes each with "com.galtanor.service.".
     * Because "outlineready" is not among them, it is seen only through the sent-broadcast record.
     */
    static final String[] ACTIONS = {"location", "heading", "motiontype", "finishedloading", "error",
        "wifinotenabled", "bluetoothnotenabled", "didentergeometry", "didleavegeometry"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final Receiver receiver = new Receiver();
    /**
     * Set by start() and destroyed in tearDown, so every test must call start() first, or tearDown
     * throws NullPointerException.
     */
    private ServiceController<SLIndoorLocationService> service;

    /** What an app writes: a receiver subclass, here recording each decoded callback. */
    static final class Receiver extends SLBroadcastReceiver {
        /**
         * Methods that only forward keep the recorder's log format. Heading and loading-error
         * callbacks log their values instead, so the parcel test can check those values.
         */
        final Venue.Recorder calls = new Venue.Recorder();

        public void didUpdateLocation(SLCoordinate3D location, double radius, LocationStatus status) {
            calls.didUpdateLocation(location, radius, status);
        }
        public void didUpdateHeading(double deg, HeadingStatus status) {
            calls.log.add("heading " + deg + " " + status);
        }
        public void didUpdateMotionType(MotionType motionType) {
            calls.didUpdateMotionType(motionType);
        }
        public void didFinishLoadingManager() {
            calls.didFinishLoadingManager();
        }
        public void errorWhileLoadingManager(String message) {
            calls.log.add("error " + message);
        }
        public void errorWifiNotEnabled() {
            calls.errorWifiNotEnabled();
        }
        public void errorBleNotEnabled() {
            calls.errorBleNotEnabled();
        }
        public void onZoneEntered(TokenProvider zone) {
            calls.onZoneEntered(zone);
        }
        public void onZoneExited(TokenProvider zone) {
            calls.onZoneExited(zone);
        }
    }

    @Before
    public void setUp() throws Exception {
        Venue.serve();
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            // Full action names are the prefix plus the suffix, for example
            // com.galtanor.service.location.
            filter.addAction("com.galtanor.service." + action);
        }
        app.registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void start(Intent extras) {
        // Map and customer ids are always set. putExtras then copies the test's own extras on top,
        // so a test could replace them too.
        Intent intent = new Intent(app, SLIndoorLocationService.class)
                .putExtra("com.galtanor.service.mapId", Venue.MAP_ID)
                .putExtra("com.galtanor.service.customerId", "cust-1")
                .putExtras(extras);
        // Runs onCreate, then onStartCommand with flags 0 and start id 1; the service is not bound
        // here.
        service = Robolectric.buildService(SLIndoorLocationService.class, intent).create().startCommand(0, 1);
    }

    private List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Strips the common prefix so actions compare as short names like "location". An
            // action shorter than the prefix would make substring throw.
            actions.add(sent.getAction().substring("com.galtanor.service.".length()));
        }
        return actions;
    }

    @Test
    public void startedWithMapAndCustomerItLoadsPositionsAndSwitchesPowerOnBind() throws Exception {
        start(new Intent());
        await(() -> receiver.calls.has("loaded"), "finishedloading");
        // Navigation runs (autoStart); from now on the scans match the radio map at the spot.
        Venue.scansAtSpot(app);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Waits for a CONFIRMED location, that is, one where the scans were matched, not just any
        // location.
        await(() -> receiver.calls.has("location CONFIRMED"), "a confirmed location broadcast");
        List<String> actions = sentActions();
        assertTrue(actions.contains("outlineready"));
        // indexOf finds the first occurrence, so the first location broadcast must come after
        // loading finished.
        assertTrue(actions.indexOf("finishedloading") < actions.indexOf("location"));
        // The latest location must lie within 4 m of SPOT, measured in local metres.
        assertTrue(Venue.distanceToSpot(receiver.calls.locations.get(receiver.calls.locations.size() - 1)) < 4.0);

        // Unbound (after loading): a background mode, heading off. Bound: foreground, heading on.
        await(() -> !PowerProbe.headingOn(), "a background power mode");
        // Binding turns heading on immediately, without awaiting; after unbind the await gives the
        // mode time to fall back.
        service.bind();
        assertTrue(PowerProbe.headingOn());
        service.unbind();
        await(() -> !PowerProbe.headingOn(), "a background power mode after unbind");
    }

    @Test
    public void mockupStatesFromTheExtrasAreBroadcastInOrder() throws Exception {
        ArrayList<LocationState> states = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three UNCONFIRMED states at local x 0, 1 and 2 m, y 0, each with radius 2.
            states.add(new LocationState(Venue.at(i, 0), 2.0, LocationStatus.UNCONFIRMED));
        }
        start(new Intent().putExtra("com.galtanor.service.mockupLocationlist", states));
        await(() -> receiver.calls.locations.size() >= 3, "three mock locations");
        for (int i = 0; i < 3; i++) {
            // Compared pairwise, so the states must arrive first to last. Any locations beyond the
            // first three are not checked.
            assertEquals(states.get(i).getLocation(), receiver.calls.locations.get(i));
        }
    }

    @Test
    public void aSecondStartStopsThePreviousManager() throws Exception {
        // The first run plays a single mockup state at the origin.
        start(new Intent().putExtra("com.galtanor.service.mockupLocation",
                new LocationState(Venue.at(0, 0), 2.0, LocationStatus.UNCONFIRMED)));
        await(() -> !receiver.calls.locations.isEmpty(), "the first mock location");
        SLCoordinate3D second = Venue.at(9, 0);
        // A second start command on the same service instance, with start id 2 and a state 9 m
        // along x from the first.
        service.get().onStartCommand(new Intent(app, SLIndoorLocationService.class)
                .putExtra("com.galtanor.service.mapId", Venue.MAP_ID)
                .putExtra("com.galtanor.service.customerId", "cust-1")
                .putExtra("com.galtanor.service.mockupLocation",
                        new LocationState(second, 2.0, LocationStatus.UNCONFIRMED)), 0, 2);
        await(() -> receiver.calls.locations.contains(second), "the second mock location");
        int from = receiver.calls.locations.size();
        // Counting starts after the second state appeared. The next three locations must all equal
        // it, so nothing from the first run may arrive after the switch.
        await(() -> receiver.calls.locations.size() >= from + 3, "three more mock locations");
        for (SLCoordinate3D location : receiver.calls.locations.subList(from, receiver.calls.locations.size())) {
            assertEquals(second, location);
        }
    }

    @Test
    public void receiverDecodesEveryBroadcastAfterAParcelTrip() throws Exception {
        // With autoStart false, loading is awaited and the callbacks below are driven by hand.
        start(new Intent().putExtra("com.galtanor.service.autoStart", false));
        await(() -> receiver.calls.has("loaded"), "finishedloading");
        // The live receiver is unregistered and the broadcast record cleared, so only the eight
        // calls below are decoded, each exactly once.
        app.unregisterReceiver(receiver);
        shadowOf(app).clearBroadcastIntents();
        SLIndoorLocationService s = service.get();
        // TokenProvider written as a lambda that returns the zone id "lobby".
        TokenProvider zone = () -> new LocationKey("lobby");
        s.didUpdateLocation(Venue.at(5, 0), 3.0, LocationStatus.CONFIRMED);
        s.didUpdateHeading(90.0, HeadingStatus.CONFIRMED);
        s.didUpdateMotionType(MotionType.WALKING);
        s.errorWhileLoadingManager("no map");
        s.errorWifiNotEnabled();
        s.errorBleNotEnabled();
        s.onZoneEntered(zone);
        s.onZoneExited(zone);

        // Across processes the extras travel as parcels, so decode copies made through one.
        Receiver decoded = new Receiver();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Each broadcast must be limited to this app's package.
            assertEquals(app.getPackageName(), sent.getPackage());
            // The intent is written to a parcel and read back from position 0, so extras are
            // rebuilt from their flattened form. The parcel is recycled after each use.
            Parcel parcel = Parcel.obtain();
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            decoded.onReceive(app, Intent.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
        // One log line per call, in call order; heading and error lines use the receiver's own
        // formats.
        assertEquals(Arrays.asList("location CONFIRMED", "heading 90.0 CONFIRMED", "motion WALKING",
                "error no map", "wifi off", "ble off", "entered lobby", "exited lobby"), decoded.calls.log);
        // Venue.at(5, 0) is SPOT itself, so the decoded coordinate must be within 1e-6 m of it.
        assertEquals(0.0, Venue.distanceToSpot(decoded.calls.locations.get(0)), 1e-6);
    }
}
