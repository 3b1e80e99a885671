/*
 * String-valued identifier for a signal source; equality, hashing and ordering all use the string
 * alone.
 */
package unnamed;

import java.util.Locale;

/**
 * A measurement-specific ID
 */
public final class MeasurementId implements Comparable {

	/** Constructs an ID */
	public MeasurementId(String value) {
		this.value = new String(value);
	}

	public MeasurementId(MeasurementId other) {
		this.value = new String(other.value);
	}

	/** Constructs an ID from an iBeacon identifier */
	public MeasurementId(BeaconId beaconId) {
		// Builds minor_major_uuid in lowercase hex, with the uuid's hyphens removed. %4s left-pads
		// with spaces that then become zeros, so minor 10 and major 1 give "000a_0001_". Values
		// above 0xffff come out longer, and a null major or minor fails when unboxed.
		value = String.format("%4s", Integer.toHexString(beaconId.minor))
				.replace(" ", "0")
				+ "_"
				+ String.format("%4s", Integer.toHexString(beaconId.major))
						.replace(" ", "0")
				+ "_"
				+ beaconId.uuid.replace("-", "").toLowerCase(Locale.US);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof MeasurementId) {
			MeasurementId other = (MeasurementId) obj;
			return value.equals(other.value);
		} else {
			return false;
		}
	}


	@Override
	public final int hashCode() {
		return value.hashCode();
	}

	@Override
	public final String toString() {
		return value;
	}

	/** The string representing the ID */
	public String value;

    /** {@inheritDoc} */
    @Override
    public final int compareTo(Object another) {
        // Any argument that is not a MeasurementId throws ClassCastException.
        MeasurementId other = (MeasurementId) another;
        return this.value.compareTo(other.value);
    }

}
