package unnamed;

import com.dorvofen.location.LocationException;
import com.dorvofen.location.MissingFieldException;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Parses one JSON object field by field; subclasses read the fields they know and build the result.
 */
public abstract class JsonObjectParser {

	/**
	 * Reads the value of one field, the reader standing on its first token.
	 * @return false if the field is unknown; its value is then skipped
	 */
	public abstract boolean parseField(String name, JsonReader in) throws LocationException, IOException;

	/** Throws if a required field was not read. */
	public abstract void validate() throws MissingFieldException;

	public abstract BeaconIdentifier build() throws LocationException;

	/**
	 * Parses the object whose START_OBJECT the reader stands on, and leaves it on the matching
	 * END_OBJECT.
	 */
	public final BeaconIdentifier parse(JsonReader in) throws LocationException, IOException {
		while (in.nextToken() != JsonToken.END_OBJECT) {
			String name = in.getCurrentName();
			in.nextToken();
			if (!parseField(name, in) && in.getCurrentToken() != null) {
				in.skipChildren();
			}
		}
		validate();
		return build();
	}
}
