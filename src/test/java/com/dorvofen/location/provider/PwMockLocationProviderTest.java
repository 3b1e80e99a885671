/*
 * Tests a provider that plays a scripted asset of locations, recording what reaches a listener.
 * Each test first sets the secure mock-location setting, then builds a provider over an asset name
 * and an optional disabled callback and requests updates. It then drives the main looper while
 * playback runs in the background. awaitPlayed reduces the raw callbacks to the distinct scripted
 * samples, so tests can check their order, accuracy and floor extras. Further cases cover
 * restarting a run, a missing script and mock locations switched off.
 */
package com.dorvofen.location.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationUpdateResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PwMockLocationProviderTest {

    /**
     * Extras key for the floor id each delivered Location may carry, read with getLong, so an
     * absent key reads as 0.
     */
    static final String FLOOR_ID = "com.dorvofen.location.LocationExtras.FloorId";

    /**
     * Collects locations and failure codes in arrival order. Both are plain lists filled by
     * main-looper callbacks, so tests read them only after idling that looper on the test thread.
     */
    static class RecordingListener implements PwLocationListener {
        final List<Location> locations = new ArrayList<Location>();
        final List<Integer> failures = new ArrayList<Integer>();

        @Override
        public void onLocationChanged(Location location) {
            locations.add(location);
        }

        @Override
        public void onLocationUpdateFailed(PwLocationUpdateResult result) {
            // Only the numeric code is kept, so tests can compare failures as a list such as
            // [102].
            failures.add(result.getCode());
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the secure setting that decides the outcome here: "1" lets the script play, and "0"
     * leads to the refusal checked in the last test.
     */
    private void allowMockLocations(String value) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, value);
    }

    /**
     * The task plays in the background; the client hands each sample on through the main looper.
     * The callback forwards the client's last location, so a sample may arrive twice, and the
     * (0,0) priming push may arrive before the first sample.
     */
    private static List<Location> awaitPlayed(RecordingListener listener) throws InterruptedException {
        List<Location> played = new ArrayList<Location>();
        // Polls for at most 5 s of wall time and then returns whatever it has, so a short list
        // shows up in the caller's size assertion rather than here.
        long end = System.currentTimeMillis() + 5000;
        while (played.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling runs the posts the client queued on the main looper, and those posts deliver
            // samples to the listener.
            shadowOf(Looper.getMainLooper()).idle();
            // Rebuilt from every recorded location on each round, so repeats that arrive later
            // cannot pile up in the result.
            played.clear();
            for (Location l : listener.locations) {
                // Drops the zero-latitude priming push and collapses adjacent repeats by latitude.
                // For example, latitudes 0, 47.070714, 47.070714, 47.070730 reduce to two entries.
                // Equal latitudes that are not adjacent would both be kept.
                if (l.getLatitude() != 0
                        && (played.isEmpty() || played.get(played.size() - 1).getLatitude() != l.getLatitude())) {
                    played.add(l);
                }
            }
        }
        return played;
    }

    @Test
    public void playsTheAssetScriptInOrderWithFloorExtras() throws Exception {
        allowMockLocations("1");
        // A one-element array lets the lambda set a flag the test reads afterwards; it must stay
        // false while mock locations are allowed.
        boolean[] disabled = {false};
        PwMockLocationProvider provider = new PwMockLocationProvider(app, "mock-script.json", false,
                () -> disabled[0] = true);
        RecordingListener listener = new RecordingListener();
        provider.requestLocationUpdates(listener);

        List<Location> played = awaitPlayed(listener);
        assertEquals(3, played.size());
        // The second sample has no floor id, so it carries none (not the first sample's).
        double[][] expected = {{47.070714, 15.439504, 5, 2}, {47.070730, 15.439560, 4, 0}, {47.070752, 15.439611, 3, 3}};
        // Each row of expected holds latitude, longitude, accuracy and floor id, in script order.
        for (int i = 0; i < 3; i++) {
            Location l = played.get(i);
            assertEquals(expected[i][0], l.getLatitude(), 1e-9);
            assertEquals(expected[i][1], l.getLongitude(), 1e-9);
            assertEquals(expected[i][2], l.getAccuracy(), 1e-6);
            // A sample with no extras bundle counts as floor 0, which is what the middle row
            // expects.
            assertEquals((long) expected[i][3], l.getExtras() == null ? 0L : l.getExtras().getLong(FLOOR_ID));
        }
        assertTrue(listener.failures.isEmpty());
        assertEquals(false, disabled[0]);
        // After a successful run, no settings screen is suggested.
        assertNull(provider.getSettingIntentAction());
    }

    @Test
    public void restartedUpdatesPlayTheScript() throws Exception {
        allowMockLocations("1");
        // The disabled callback is null here, which works because mock locations are allowed in
        // this test.
        PwMockLocationProvider provider = new PwMockLocationProvider(app, "mock-script.json", false, null);
        // The client connects; with no request yet, nothing plays.
        PwMockLocationClient client = ReflectionHelpers.getField(provider, "mLocationClient");
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 1000;
        // Waits up to 1 s for any location. If it stays null, the client pushed nothing before a
        // request was made.
        while (client.getLastLocation() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNull(client.getLastLocation());

        // Once the run's first push is queued on the main looper, a second request restarts it. A
        // device's main thread is then busy for a moment.
        RecordingListener listener = new RecordingListener();
        provider.requestLocationUpdates(listener);
        end = System.currentTimeMillis() + 5000;
        // Spins until the main looper holds a queued message (the run's first push) or 5 s pass.
        // The looper is deliberately not idled, so that push is still pending when the second
        // request arrives.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        // A second request while the first push is still queued. The assertions below expect all
        // three samples afterwards, starting from the first.
        provider.requestLocationUpdates(listener);
        Thread.sleep(20);

        List<Location> played = awaitPlayed(listener);
        assertEquals(3, played.size());
        assertEquals(47.070714, played.get(0).getLatitude(), 1e-9);
        assertEquals(47.070730, played.get(1).getLatitude(), 1e-9);
        assertEquals(47.070752, played.get(2).getLatitude(), 1e-9);

        // A request made when a run has just ended, before the main looper hears of it, plays again.
        PwMockLocationProvider ended = new PwMockLocationProvider(app, "mock-script.json", false, null);
        shadowOf(Looper.getMainLooper()).idle();
        ended.requestLocationUpdates(new RecordingListener());
        // The run gets 500 ms on its own thread while the main looper stays undrained, so anything
        // the run posted is still queued when the next request is made.
        Thread.sleep(500);
        RecordingListener again = new RecordingListener();
        ended.requestLocationUpdates(again);
        // A fresh listener sees only the later run's samples, so three distinct ones show the
        // script played again.
        assertEquals(3, awaitPlayed(again).size());
    }

    @Test
    public void aMissingScriptEndsTheRunWithoutACrash() throws Exception {
        allowMockLocations("1");
        // A thread-safe list, because the default handler may be called from the background
        // playback thread.
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions escaping any thread, including the playback task, so a crash becomes
        // an assertion failure below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            new PwMockLocationProvider(app, "no-such-script.json", false, null)
                    .requestLocationUpdates(new RecordingListener());
            // Drains the looper, gives the background task time to fail on the absent asset, then
            // drains again to run anything it posted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restores the previous handler even if a step threw, so later tests do not record
            // into this list.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list means no thread died while handling the missing asset.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void mockLocationsOffTellsTheDisabledListenerAndFailsWith102() {
        allowMockLocations("0");
        boolean[] disabled = {false};
        PwMockLocationProvider provider = new PwMockLocationProvider(app, "mock-script.json", false,
                () -> disabled[0] = true);
        RecordingListener listener = new RecordingListener();
        provider.requestLocationUpdates(listener);
        shadowOf(Looper.getMainLooper()).idle();

        // Refusal is expected to call the disabled callback, report code 102 exactly once, deliver
        // no location, leave the provider not updating and point at developer settings.
        assertTrue(disabled[0]);
        assertEquals(List.of(102), listener.failures);
        assertTrue(listener.locations.isEmpty());
        assertFalse(provider.isUpdating());
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, provider.getSettingIntentAction());
    }
}
