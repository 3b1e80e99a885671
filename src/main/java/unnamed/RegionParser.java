package unnamed;

import java.io.IOException;

/**
 * Reads the "monitoredRegions" value of a radio map. Nothing holds regions, so the value is skipped.
 */
final class RegionParser {

	/** Consumes the value whose first token the reader stands on. */
	void parse(JsonReader reader) throws IOException {
		reader.skipChildren();
	}
}
