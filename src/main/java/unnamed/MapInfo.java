/*
 * Value object holding five map-metadata strings. parse reads them from a JSON object stream and
 * requires all five. equals and hashCode both use all five fields and treat null as equal to null,
 * so instances parsed from identical objects compare and hash alike. toString prints one field per
 * line.
 */
package unnamed;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;

import java.io.IOException;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Map metadata: name, data date, venue id, map id and map version id.
 */
public final class MapInfo {
	private String name;
	private String dataDate;
	private String venueId;

	public String mapId;
	public String mapVersionId;

	public MapInfo(String name, String dataDate, String venueId, String mapId,
			String mapVersionId) {
		this.name = name;
		this.dataDate = dataDate;
		this.venueId = venueId;
		this.mapId = mapId;
		this.mapVersionId = mapVersionId;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MapInfo [\n         name = ").append(name)
				.append("\n     dataDate = ").append(dataDate)
				.append("\n        mapId = ").append(mapId)
				.append("\n mapVersionId = ").append(mapVersionId)
				.append("\n      venueId = ").append(venueId).append("\n]");
		return sb.toString();
	}

	@Override
	public final int hashCode() {
		// Standard 31-multiplier combination, where a null field contributes 0. It must cover the
		// same fields as equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dataDate == null) ? 0 : dataDate.hashCode());
		result = prime * result + ((mapId == null) ? 0 : mapId.hashCode());
		result = prime * result
				+ ((mapVersionId == null) ? 0 : mapVersionId.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((venueId == null) ? 0 : venueId.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MapInfo other = (MapInfo) obj;
		if (dataDate == null) {
			if (other.dataDate != null)
				return false;
		} else if (!dataDate.equals(other.dataDate))
			return false;
		if (mapId == null) {
			if (other.mapId != null)
				return false;
		} else if (!mapId.equals(other.mapId))
			return false;
		if (mapVersionId == null) {
			if (other.mapVersionId != null)
				return false;
		} else if (!mapVersionId.equals(other.mapVersionId))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (venueId == null) {
			if (other.venueId != null)
				return false;
		} else if (!venueId.equals(other.venueId))
			return false;
		return true;
	}

	/**
	 * Parses JSON data for {@code MapInfo} type.
	 * 
	 * @return {@code MapInfo} object for specific data.
	 * @throws ParseException
	 *             if the iteration threshold is hit or a field is missing
	 */
	public static MapInfo parse(JsonReader reader) throws ParseException,
			IOException {
		// Precondition: the reader sits at the object's start, because each pass reads a field
		// name and then steps to its value.
		String name = null, dataDate = null, venueId = null, mapId = null, mapVersionId = null;
		for (int iterationCounter = 0; reader.nextToken() != JsonToken.END_OBJECT;) {
			// Caps the loop at 1000 fields; the 1001st pass throws. This also ends a stream that
			// never yields END_OBJECT.
			if (iterationCounter++ >= 1000) {
				throw new ParseException(
						"Hit the iteration threshold, parsing failed.");
			}
			String key = reader.getCurrentName();
			// Moves from the field name to its value, which getText then reads.
			reader.nextToken();
			if ("name".equals(key))
				name = reader.getText();
			else if ("dataDate".equals(key))
				dataDate = reader.getText();
			else if ("venueId".equals(key))
				venueId = reader.getText();
			else if ("mapId".equals(key))
				mapId = reader.getText();
			else if ("mapVersionId".equals(key))
				mapVersionId = reader.getText();
			else {
				// skipChildren jumps over a nested object or array under an unknown key, so the
				// loop resumes at the next field name. For scalars it does nothing.
				if (reader.getCurrentToken() != null)
					reader.skipChildren();
			}
		}
		// Fields are checked in this order and the first absent one throws. An empty string counts
		// as present.
		if (name == null) {
			throw new MissingFieldException("name object is missing");
		}
		if (dataDate == null) {
			throw new MissingFieldException("dataDate object is missing");
		}
		if (venueId == null) {
			throw new MissingFieldException("venueId object is missing");
		}
		if (mapId == null) {
			throw new MissingFieldException("mapId object is missing");
		}
		if (mapVersionId == null) {
			throw new MissingFieldException("mapVersionId object is missing");
		}
		return new MapInfo(name, dataDate, venueId, mapId, mapVersionId);
	}
}
