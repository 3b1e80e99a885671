package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.Venue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Analytics uploads against the stand-in server. WebUploader takes its URLs from serverUrl once per
 * class load, so this uses the one server per sandbox that the LocationManager tests use (Venue).
 * Each test has its own map id and looks only at the uploads that carry it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private static final SLCoordinate3D SPOT = new SLCoordinate3D(47.5, 8.5, new FloorMapInfo(2));

    @Before
    public void setUp() throws Exception {
        Venue.serve();
        PositionConfig.getInstance().serverUrl = System.getProperty("positioning.serverUrl");
        StandInServer.locUpdateInterval = 0;
        StandInServer.wifiUpdateInterval = 0;
    }

    @After
    public void tearDown() {
        StandInServer.logLocation = true;
        StandInServer.locUpdateInterval = 2000;
        StandInServer.wifiUpdateInterval = 2000;
    }

    /** An uploader for mapId whose device info has been answered. */
    private static DeviceInfoUploader configured(String mapId) throws InterruptedException {
        DeviceInfoUploader up = new DeviceInfoUploader(RuntimeEnvironment.getApplication(), "device-1", mapId,
                7, "v7", "cust-1");
        new DeviceInfoThread(up, up.info);
        await(() -> !received("/uploaddeviceinfo", mapId).isEmpty() && up.wifiBuffer.minIntervalMs == 0);
        return up;
    }

    private static List<JsonObject> received(String path, String mapId) {
        List<JsonObject> bodies = new ArrayList<>();
        synchronized (StandInServer.uploads) {
            for (String upload : StandInServer.uploads) {
                if (upload.startsWith(path + " ")) {
                    JsonObject body = JsonParser.parseString(upload.substring(path.length() + 1)).getAsJsonObject();
                    if (body.get("mapId").getAsString().equals(mapId)) {
                        bodies.add(body);
                    }
                }
            }
        }
        return bodies;
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; !cond.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            Thread.sleep(100);
        }
    }

    private static WifiReport wifiReport(DeviceInfoUploader up) {
        ArrayList<WifiMeasurement> scans = new ArrayList<>();
        scans.add(new WifiMeasurement(123456789L, 1700000000123L, new MeasurementId("00:11:22:33:44:aa"), "venue",
                "[WPA2]", 2437, -55));
        return new WifiReport(scans, SPOT, up.info);
    }

    /**
     * Interrupts a thread waiting in take on an empty buffer, then adds: the thread must wait on,
     * get what was added and still have its interrupt status.
     */
    private static Object interruptThenAdd(Supplier<Object> take, Runnable add) throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        AtomicReference<Boolean> interrupted = new AtomicReference<>();
        Thread consumer = new Thread(() -> {
            got.set(take.get());
            interrupted.set(Thread.currentThread().isInterrupted());
        });
        consumer.start();
        await(() -> consumer.getState() == Thread.State.WAITING);
        consumer.interrupt();
        Thread.sleep(200);
        add.run();
        consumer.join(5000);
        assertEquals(Boolean.TRUE, interrupted.get());
        return got.get();
    }

    @Test
    public void aConsumerInterruptedOnAnEmptyBufferWaitsForTheNextElementAndKeepsTheInterrupt() throws Exception {
        LocationBuffer locations = new LocationBuffer();
        long time = MathUtil.currentTimeMillisGmt() + 5000;
        Object sample = interruptThenAdd(locations::awaitFirst,
                () -> locations.addSample(time, SPOT, 3.5, 1.25, LocationStatus.CONFIRMED, PositionSource.WIFI));
        assertEquals(time, ((LocationSample) sample).time);

        ReportQueue reports = new ReportQueue();
        reports.minIntervalMs = 0;
        WifiReport report = new WifiReport(new ArrayList<>(), SPOT, null);
        assertEquals(report, interruptThenAdd(reports::take, () -> reports.add(report, LocationStatus.CONFIRMED)));
    }

    @Test
    public void deviceInfoReachesTheServerAndItsReplySetsSwitchesAndIntervals() throws Exception {
        DeviceInfoUploader up = configured("upload-map-1");

        JsonObject info = received("/uploaddeviceinfo", "upload-map-1").get(0);
        assertEquals("cust-1", info.get("custId").getAsString());
        assertEquals("3.0.12", info.get("sdkVersion").getAsString());
        assertEquals("device-1", info.get("deviceId").getAsString());
        assertEquals(7, info.get("mapVersion").getAsInt());
        assertTrue(up.locationUploadEnabled && up.scanUploadEnabled);
        assertEquals(0, up.locationBuffer.baseIntervalMillis);
        assertEquals(0, up.wifiBuffer.minIntervalMs);
    }

    @Test
    public void bufferedSamplesAndWifiReportsArriveGunzippedAndLeaveTheBuffers() throws Exception {
        DeviceInfoUploader up = configured("upload-map-2");
        long t0 = MathUtil.currentTimeMillisGmt() + 1000;
        // Holding the buffer's lock while adding keeps the upload thread out until all 27 are in:
        // it sends them as one batch of 25 and two single samples.
        synchronized (up.locationBuffer) {
            for (int i = 0; i < 27; i++) {
                up.locationBuffer.addSample(t0 + i * 1000, SPOT, 3.5, 1.25, LocationStatus.CONFIRMED,
                        PositionSource.WIFI);
            }
        }
        up.wifiBuffer.add(wifiReport(up), LocationStatus.CONFIRMED);

        await(() -> up.locationBuffer.size() == 0 && up.wifiBuffer.size() == 0
                && received("/uploadwifi", "upload-map-2").size() == 1);
        List<JsonObject> navStates = received("/uploadnavstate", "upload-map-2");
        List<Long> times = new ArrayList<>();
        int largest = 0;
        for (JsonObject body : navStates) {
            assertEquals("device-1", body.get("uid").getAsString());
            assertEquals("cust-1", body.get("custId").getAsString());
            JsonArray array = body.getAsJsonArray("navStateArray");
            largest = Math.max(largest, array.size());
            for (int i = 0; i < array.size(); i++) {
                JsonObject sample = array.get(i).getAsJsonObject();
                times.add(sample.get("dataTime").getAsLong());
                assertEquals(47.5, sample.get("latitude").getAsDouble(), 0.0);
                assertEquals(8.5, sample.get("longitude").getAsDouble(), 0.0);
                assertEquals(2, sample.get("floorNr").getAsInt());
                assertEquals(3.5, sample.get("uncertaintyRadius").getAsDouble(), 0.0);
                assertEquals(1.25, sample.get("heading").getAsDouble(), 0.0);
            }
        }
        assertEquals(25, largest);
        assertEquals(27, times.size());
        for (int i = 0; i < 27; i++) {
            assertEquals(t0 + i * 1000, (long) times.get(i));
        }
        JsonObject wifi = received("/uploadwifi", "upload-map-2").get(0);
        assertEquals(2, wifi.get("floorNr").getAsInt());
        assertEquals(47.5, wifi.get("latitude").getAsDouble(), 0.0);
        JsonObject scan = wifi.getAsJsonArray("wifiArray").get(0).getAsJsonObject();
        assertEquals("00:11:22:33:44:aa", scan.get("bssid").getAsString());
        assertEquals(1700000000123L, scan.get("dataTime").getAsLong());
        assertEquals(2437, scan.get("frequency").getAsInt());
        assertEquals(-55.0, scan.get("level").getAsDouble(), 0.0);
    }

    @Test
    public void dontLogLocationsStopsAndEmptiesTheLocationBufferWhileWifiGoesOn() throws Exception {
        StandInServer.logLocation = false;
        DeviceInfoUploader up = new DeviceInfoUploader(RuntimeEnvironment.getApplication(), "device-1",
                "upload-map-3", 7, null, "cust-1");
        up.locationBuffer.addSample(MathUtil.currentTimeMillisGmt() + 5000, SPOT, 3.5, 1.25,
                LocationStatus.CONFIRMED, PositionSource.WIFI);
        assertEquals(1, up.locationBuffer.size());

        new DeviceInfoThread(up, up.info);
        await(() -> up.wifiBuffer.minIntervalMs == 0);
        assertFalse(up.locationUploadEnabled);
        assertEquals(0, up.locationBuffer.size());

        up.wifiBuffer.add(wifiReport(up), LocationStatus.CONFIRMED);
        // The report leaves the queue only once the client has read the server's reply.
        await(() -> received("/uploadwifi", "upload-map-3").size() == 1 && up.wifiBuffer.size() == 0);
        assertTrue(received("/uploadnavstate", "upload-map-3").isEmpty());
    }
}
