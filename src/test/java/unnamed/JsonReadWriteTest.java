/*
 * Exercises the JSON layer: EncodingStreamFactory builds a JsonReader from raw bytes, with no
 * charset given, and a JsonWriter for a chosen charset. The project's parse methods (MapInfo, the
 * beacon builders, TrackingConfig) then consume tokens from that reader. The tests cover five
 * Unicode encodings with and without a byte order mark, TextBuffer growth past its cap, skipping
 * of unknown fields, required fields, broken input ending in IOException, and a gzip round trip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.MissingFieldException;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** Reading and writing JSON through EncodingStreamFactory and the project's parse methods. */
public class JsonReadWriteTest {

    /**
     * Wraps the bytes in a stream and leaves the encoding to the factory. Every caller calls
     * nextToken once before handing the reader to a parse method.
     */
    private static JsonReader reader(byte[] bytes) throws IOException {
        return new EncodingStreamFactory().createParser(new ByteArrayInputStream(bytes));
    }

    @Test
    public void everyEncodingWithAndWithoutByteOrderMarkGivesTheSameValues() throws Exception {
        char[] pad = new char[4100]; // longer than the detection buffer in every encoding
        Arrays.fill(pad, 'p');
        // The skipped values nest arrays inside objects, put a closing brace inside a string and
        // use an exponent number, so skipping has to follow the JSON structure. The name ends in a
        // surrogate pair, which UTF-32 writes as a single four-byte unit.
        String json = "{\"name\":\"Caf\u00e9 \uD83D\uDE00\",\"skipObj\":{\"a\":[1,{\"b\":\"}\"}]},"
                + "\"dataDate\":\"2020-01-01\",\"skipArr\":[[2],{}],\"pad\":\"" + new String(pad) + "\","
                + "\"venueId\":\"v\",\"mapId\":\"m\",\"skipNum\":-1.5e3,\"mapVersionId\":\"7\"}";
        MapInfo expected = new MapInfo("Caf\u00e9 \uD83D\uDE00", "2020-01-01", "v", "m", "7");
        // Ten runs in all: five encodings, each with and without a BOM. Each run passes its label
        // so a failure names its case.
        for (String cs : new String[] {"UTF-8", "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE"}) {
            for (String bom : new String[] {"", "\uFEFF"}) {
                String what = cs + (bom.isEmpty() ? "" : " with BOM");
                JsonReader r = reader((bom + json).getBytes(Charset.forName(cs)));
                assertEquals(what, JsonToken.START_OBJECT, r.nextToken());
                // MapInfo.parse starts just after START_OBJECT and must consume everything up to
                // the matching END_OBJECT; the null token that follows confirms nothing is left.
                assertEquals(what, expected, MapInfo.parse(r));
                assertNull(what, r.nextToken());
                r.close();
            }
        }
    }

    @Test
    public void aSegmentExpandedPastTheCapGrowsAgainKeepingItsText() {
        // Starting from one marked character, the loop keeps expanding until the segment is longer
        // than 0x40000 chars. One more expansion must then add exactly one char and keep the first
        // one, so growth past the cap neither stops nor loses text.
        TextBuffer buffer = new TextBuffer(null);
        buffer.resetAndGetSegment()[0] = 'x';
        while (buffer.expandCurrentSegment().length <= 0x40000) {
            // grow to just past the cap
        }
        int len = buffer.getCurrentSegment().length;
        char[] again = buffer.expandCurrentSegment();
        assertEquals(len + 1, again.length);
        assertEquals('x', again[0]);
    }

    @Test
    public void beaconParsersSkipUnknownFieldsAndRequirePosition() throws Exception {
        // Unknown fields appear before, inside and after the beacon entry, including a field named
        // beacons inside a skipped object and an x array inside beaconId. Only the top-level
        // beacons array may therefore be read.
        JsonReader r = reader(("{\"skip\":{\"beacons\":[1]},\"beacons\":[{\"beaconId\":{\"uuid\":\"u\","
                + "\"major\":1,\"x\":[{}],\"minor\":2},\"note\":\"n\",\"position\":{\"x\":1.5,\"y\":2,"
                + "\"floorNr\":0}}],\"more\":[]}").getBytes(StandardCharsets.UTF_8));
        r.nextToken();
        BeaconInfo beacon = new BeaconInfo(new BeaconId("u", 1, 2),
                new FloorPoint(1.5, 2, new FloorMapInfo(0)));
        // The y written as the integer 2 must match the double 2 in FloorPoint, and floorNr 0 must
        // become FloorMapInfo(0).
        assertEquals(new BeaconContainer(Arrays.asList(beacon)), new BeaconContainerBuilder().parse(r));
        assertNull(r.nextToken());

        // This beacon has a beaconId but no position, and parsing it must raise
        // MissingFieldException.
        r = reader("{\"beaconId\":{\"uuid\":\"u\",\"major\":1,\"minor\":2}}".getBytes(StandardCharsets.UTF_8));
        r.nextToken();
        try {
            new BeaconInfoBuilder().parse(r);
            fail("no position");
        } catch (MissingFieldException expectedException) {
            // position is required
        }
    }

    @Test
    public void brokenInputEndsInIOException() throws Exception {
        byte[] utf32 = "{\"name\":\"a\"}".getBytes(Charset.forName("UTF-32LE"));
        // Each input must end in IOException from creating the reader, reading the first token or
        // parsing. fail throws an AssertionError, which this catch does not take, so an input that
        // parses still fails the test.
        byte[][] inputs = {
            Arrays.copyOf(utf32, utf32.length - 2),                        // partial 4-byte char
            "{\"name\":\"a\"".getBytes(StandardCharsets.UTF_8),            // object not closed
            {0, 0, (byte) 0xFF, (byte) 0xFE, 0, 0, 0, '{'},                // UCS-4 2143 byte order
        };
        for (byte[] in : inputs) {
            try {
                JsonReader r = reader(in);
                r.nextToken();
                MapInfo.parse(r);
                fail("parsed " + Arrays.toString(in));
            } catch (IOException expected) {
                // reported, not hanging
            }
        }
    }

    @Test
    public void gzippedOutputReadsBackWithTheWrittenFields() throws Exception {
        // Runs one round trip in UTF-8 and one in UTF-16LE. The reader is given no charset, so it
        // must recognize either encoding from the decompressed bytes.
        for (CharsetName enc : new CharsetName[] {CharsetName.UTF8, CharsetName.UTF16_LE}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // As NavStateUpload and WifiReport write: close() must finish the gzip stream.
            JsonWriter w = new EncodingStreamFactory().createGenerator(new GZIPOutputStream(bytes), enc);
            w.writeStartObject();
            w.writeField("sentTime", 1700000000123L);
            // The raw newline between fields must be read back as plain whitespace.
            w.writeRaw("\n");
            // The embedded quote and the é check escaping and non-ASCII encoding in both charsets.
            w.writeField("uid", "d\"\u00e9");
            w.startArray("wifiArray");
            w.writeStartObject();
            w.writeField("frequency", 2412);
            w.writeField("level", -61.5);
            w.writeEndObject();
            w.endArray();
            w.writeEndObject();
            w.close();

            JsonReader r = new EncodingStreamFactory().createParser(
                    new GZIPInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            assertEquals(JsonToken.START_OBJECT, r.nextToken());
            field(r, "sentTime");
            // The value 1700000000123 is larger than the int range, so it must come back intact
            // through getLongValue.
            assertEquals(1700000000123L, r.getLongValue());
            field(r, "uid");
            assertEquals("d\"\u00e9", r.getText());
            // After field returns, the reader sits on START_ARRAY, so the next token is the
            // array's only object.
            field(r, "wifiArray");
            assertEquals(JsonToken.START_OBJECT, r.nextToken());
            field(r, "frequency");
            assertEquals(2412, r.getIntValue());
            field(r, "level");
            assertEquals(-61.5, r.getDoubleValue(), 0);
            assertEquals(JsonToken.END_OBJECT, r.nextToken());
            assertEquals(JsonToken.END_ARRAY, r.nextToken());
            assertEquals(JsonToken.END_OBJECT, r.nextToken());
            assertNull(r.nextToken());
        }
    }

    /**
     * Asserts that the next token is the expected field name, then advances onto its value so the
     * caller can read it with a typed getter.
     */
    private static void field(JsonReader r, String name) throws IOException {
        assertEquals(JsonToken.FIELD_NAME, r.nextToken());
        assertEquals(name, r.getCurrentName());
        r.nextToken();
    }

    private static InputStream utf8(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void trackingReplyGivesItsFiveValuesAndRequiresChecksum() throws Exception {
        // parseConfig reads straight from a stream, not from a reader already placed on
        // START_OBJECT.
        TrackingConfig c = TrackingConfig.parseConfig(utf8("{\"logLocation\":true,\"logWifi\":false,"
                + "\"locUpdateInterval\":5000,\"wifiUpdateInterval\":20000,\"checksum\":42}"));
        assertEquals(true, c.logLocation);
        assertEquals(false, c.logWifi);
        assertEquals(5000, c.locUpdateInterval);
        assertEquals(20000, c.wifiUpdateInterval);
        assertEquals(42L, c.checksum);
        try {
            TrackingConfig.parseConfig(utf8("{\"logLocation\":true,\"logWifi\":false,"
                    + "\"locUpdateInterval\":5000,\"wifiUpdateInterval\":20000}"));
            fail("no checksum");
        } catch (MissingFieldException e) {
            // The exact message text is asserted, so rewording it breaks this test.
            assertEquals("checksum field is missing", e.getMessage());
        }
    }
}
