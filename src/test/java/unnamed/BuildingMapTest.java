/*
 * Checks that BuildingMap.parse reads the map document shipped with the stub server into the
 * expected map id, version, single sub-map, node and link counts and link lengths. It also checks
 * that BeaconId equality covers uuid, major and minor even when some are null, and that changing
 * one identifier in the document makes parsing fail with CoordinateException.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.dorvofen.location.CoordinateException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;

/** Parsing the shipped map document. */
public class BuildingMapTest {

    @Test
    public void parseGivesTheShippedMapsIdSubMapNodesAndLinks() throws Exception {
        BuildingMap map;
        // The path and map id come from MapCacheTest. The stream is closed as soon as parse
        // returns, yet every later assertion reads the parsed map.
        try (InputStream in = new FileInputStream(MapCacheTest.SHIPPED)) {
            map = BuildingMap.parse(in);
        }

        assertEquals(MapCacheTest.MAP_ID, map.mapInfo.mapId);
        assertEquals("1", map.mapInfo.mapVersionId);
        // Copying the key set into a list asserts both that floor0 is present and that it is the
        // only sub-map.
        assertEquals(Arrays.asList(new StringId("floor0")), new ArrayList<>(map.subMaps.keySet()));
        NetworkMap floor0 = map.getSubMap(new StringId("floor0"));
        assertEquals(3, floor0.getNodes().size());
        assertEquals(2, floor0.getLinks().size());
        assertEquals(10.0, floor0.getLink(new LinkId(1)).getLength(), 1e-9);
        assertEquals(8.0, floor0.getLink(new LinkId(2)).getLength(), 1e-9);
        assertNotNull(map.radioMap);
        assertNotNull(map.micelloTransformation);
    }

    @Test
    public void beaconIdsCompareUuidMajorAndMinorEvenWhenSomeAreNull() {
        // Each unequal pair differs in exactly one part, and in each of them one side is null, so
        // equals must compare every part even when it is null.
        assertNotEquals(new BeaconId("u", null, 1), new BeaconId("u", null, 2));
        assertNotEquals(new BeaconId("u", null, 2), new BeaconId("u", 1, 2));
        assertNotEquals(new BeaconId(null, 1, 2), new BeaconId("u", 1, 2));
        assertEquals(new BeaconId(null, null, 2), new BeaconId(null, null, 2));
    }

    @Test(expected = CoordinateException.class)
    public void aDocumentWithAnotherObjectIdIsRejected() throws Exception {
        // Reads the whole file as UTF-8, swaps one identifier for another, and parses the altered
        // bytes.
        String doc = new String(Files.readAllBytes(MapCacheTest.SHIPPED.toPath()), UTF_8)
                .replace("eea36363-f418-4359-b734-49c31b9b40bd", "00000000-0000-0000-0000-000000000000");
        BuildingMap.parse(new ByteArrayInputStream(doc.getBytes(UTF_8)));
    }
}
