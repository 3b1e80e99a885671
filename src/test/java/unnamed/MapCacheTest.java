/*
 * Tests ResourceCache's map download and cache under Robolectric, against a local HTTP server that
 * serves versions 2 and 3 of the shipped map from a temporary folder. Each test puts copies named
 * <mapId>_<version>.slm into the app's files directory. It then checks which version fetch
 * returns, which files remain, what open reads and how errors surface. tearDown clears the server
 * property and resets the shared PositionConfig singleton for later tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Map download and cache: ResourceCache against the stand-in server, whose address reaches
 * PositionConfig.serverUrl through the system property, as setDefaults takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapCacheTest {

    /**
     * Shared with BuildingMapTest; SHIPPED is version 1 of this map in the stub server's folder.
     */
    static final String MAP_ID = "0f8fad5b-d9cb-469f-a165-70867728950e";
    static final File SHIPPED = new File("stubs/server/maps/" + MAP_ID + "_1.slm");

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private Application app;
    private ResourceCache cache;

    @Before
    public void setUp() throws IOException {
        // The server has versions 2 and 3 of the shipped map.
        File maps = folder.newFolder("maps");
        // Both server versions are byte copies of the shipped file, so any version read back can
        // be compared with SHIPPED.
        Files.copy(SHIPPED.toPath(), new File(maps, MAP_ID + "_2.slm").toPath());
        Files.copy(SHIPPED.toPath(), new File(maps, MAP_ID + "_3.slm").toPath());
        server = StandInServer.start(0, maps);
        // The URL uses the port the server actually bound, read back from its address.
        System.setProperty("positioning.serverUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        PositionConfig.getInstance().setDefaults();
        app = RuntimeEnvironment.getApplication();
        cache = new ResourceCache(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The property is cleared before setDefaults, so the config stops pointing at the server
        // that was just stopped.
        System.clearProperty("positioning.serverUrl");
        PositionConfig.getInstance().setDefaults();
    }

    /**
     * Places a copy of the shipped map in the app's files directory, under the file name the cache
     * uses for that version.
     */
    private void cached(int version) throws IOException {
        Files.copy(SHIPPED.toPath(), new File(app.getFilesDir(), MAP_ID + "_" + version + ".slm").toPath());
    }

    @Test
    public void fetchDownloadsTheNewerVersionStoresItAndDropsOlderOnes() throws IOException {
        cached(2);

        // With version 2 cached and 3 the newest on the server, fetch returns 3. The file list
        // then holds only the new file, so version 2 was deleted.
        assertEquals(Integer.valueOf(3), cache.fetch(MAP_ID, "customer", "device"));

        assertEquals(Arrays.asList(MAP_ID + "_3.slm"), Arrays.asList(app.fileList()));
        try (InputStream in = cache.open(MAP_ID, 3)) {
            assertArrayEquals(Files.readAllBytes(SHIPPED.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void offlineFetchUsesTheNewestCachedFile() throws IOException {
        // With no active network, fetch has to work from the files directory alone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        cached(1);
        cached(2);

        // Of cached versions 1 and 2, the newer one is returned and the older one deleted.
        assertEquals(Integer.valueOf(2), cache.fetch(MAP_ID, "customer", "device"));
        assertFalse(new File(app.getFilesDir(), MAP_ID + "_1.slm").exists());
        cache.open(MAP_ID, 2).close();

        // Nothing cached: version -1, and opening it fails with the missing file.
        assertEquals(Integer.valueOf(-1), cache.fetch("other-map", "customer", "device"));
        assertThrows(FileNotFoundException.class, () -> cache.open("other-map", -1));
    }

    @Test
    public void serverErrorReachesTheCallerAsIOException() {
        // The server has no such map: /mapversion answers 404.
        assertThrows(IOException.class, () -> cache.fetch("unknown-map", "customer", "device"));
    }

    @Test
    public void anotherSdkVersionWipesTheCachedMaps() throws IOException {
        cached(1);
        // A stored SDK version that differs from the running one, 3.0.12, makes the next
        // ResourceCache constructor delete every cached file and store the running version.
        PreferencesStore.getInstance(app).preferences.edit().putString("SLSdkVersion", "2.9").commit();

        new ResourceCache(app);

        assertEquals(0, app.fileList().length);
        assertEquals("3.0.12", PreferencesStore.getInstance(app).preferences.getString("SLSdkVersion", null));
    }
}
