/*
 * Parses a flat JSON object from a stream into tracking settings, built only through parseConfig
 * and its private constructor. Every one of the five fields is required: unknown fields are
 * skipped, and a missing field throws MissingFieldException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import com.fasterxml.jackson.core.JsonToken;

/** Tracking settings parsed from a JSON configuration, including
 * its checksum.
 *
 */
public final class TrackingConfig {

    boolean logLocation;
    boolean logWifi;
    int locUpdateInterval;
    int wifiUpdateInterval;
    long checksum;

    private TrackingConfig(final boolean logLocation,
                          final boolean logWifi,
                          final int locUpdateInterval,
                          final int wifiUpdateInterval,
                          final long checksum) {
    this.logLocation = logLocation;
    this.logWifi = logWifi;
    this.locUpdateInterval = locUpdateInterval;
    this.wifiUpdateInterval = wifiUpdateInterval;
    this.checksum = checksum;
  }

    public static TrackingConfig parseConfig(final InputStream is)
        throws ParseException, IOException {
        final JsonReader parser =
            new EncodingStreamFactory().createParser(is);
        // Boxed and null until seen, so a missing field can be told apart from false or 0.
        Boolean logLocation = null;
        Boolean logWifi = null;
        Integer locUpdateInterval = null;
        Integer wifiUpdateInterval = null;
        Long checksum = null;
        // Consumes the opening START_OBJECT; each loop pass reads one field name.
        parser.nextToken();
        for (int guardCounter = 0; parser.nextToken() != JsonToken.END_OBJECT;) {
        // Passes 0 to 999 go through, so more than 1000 fields raises ParseException.
        if (guardCounter++ >= 1000) {
            throw new ParseException("Hit the iteration threshold, parsing failed.");
        }
        final String fieldName = parser.getCurrentName();
        // Moves to the value token, which the getters below read.
        parser.nextToken();
        if ("logLocation".equals(fieldName)) {
            // If a field appears twice, the later value replaces the earlier one.
            logLocation = parser.getBooleanValue();
        } else if ("logWifi".equals(fieldName)) {
            logWifi = parser.getBooleanValue();
        } else if ("locUpdateInterval".equals(fieldName)) {
            locUpdateInterval = parser.getIntValue();
        } else if ("wifiUpdateInterval".equals(fieldName)) {
            wifiUpdateInterval = parser.getIntValue();
        } else if ("checksum".equals(fieldName)) {
            checksum = parser.getLongValue();
        } else {
            if (parser.getCurrentToken() != null) parser.skipChildren();
        }
        }
        // Checked in this fixed order, so only the first missing field is reported.
        if (logLocation == null) {
        throw new MissingFieldException("logLocation field is missing");
        }
        if (logWifi == null) {
        throw new MissingFieldException("logWifi field is missing");
        }
        if (locUpdateInterval == null) {
        throw new MissingFieldException("locUpdateInterval field is missing");
        }
        if (wifiUpdateInterval == null) {
        throw new MissingFieldException("wifiUpdateInterval field is missing");
        }
        if (checksum == null) {
        throw new MissingFieldException("checksum field is missing");
        }
        parser.close();
        // Auto-unboxing here is safe because every value was null-checked above.
        return new TrackingConfig(logLocation, logWifi, locUpdateInterval,
                                  wifiUpdateInterval, checksum);
    }
}
