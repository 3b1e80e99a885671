/*
 * Collects uuid, major and minor as parseField is handed each JSON field by name. Validate then
 * checks that all three arrived, and build wraps them in a BeaconId.
 */
package unnamed;

import com.dorvofen.location.MissingFieldException;

import java.io.IOException;

/**
 * Builds a BeaconId from JSON serialized data
 */
public final class BeaconIdBuilder extends JsonObjectParser {

	/** The beacon UUID */
	private String uuid = null;
	/** The beacon major number */
	private Integer major = null;
	/** The beacon minor number */
	private Integer minor = null;

	@Override
	public final void validate() throws MissingFieldException {
		// Checks run in the order uuid, major, minor, so only the first missing field is reported.
		if (uuid == null)
			throw new MissingFieldException("uuid field is missing");
		if (major == null)
			throw new MissingFieldException("major field is missing");
		if (minor == null)
			throw new MissingFieldException("minor field is missing");
		}

	@Override
	public final boolean parseField(String name, JsonReader r)
			throws IOException {
		// An unknown name returns false and leaves state untouched; a repeated name overwrites the
		// earlier value.
		if ("uuid".equals(name))
			uuid = r.getText();
		else if ("major".equals(name))
			major = r.getIntValue();
		else if ("minor".equals(name))
			minor = r.getIntValue();
		else
			return false;
		return true;
	}

	@Override
	public final BeaconIdentifier build() {
		return new BeaconId(uuid, major, minor);
	}

}
