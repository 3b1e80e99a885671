/*
 * Value holder for a uuid, major and minor triple; equality compares each field, and a null field
 * is equal only to null.
 */
package unnamed;

/**
 * Represents a beacon ID
 */
public final class BeaconId implements BeaconIdentifier {
    public BeaconId(String uuid, Integer major, Integer minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof BeaconId) {
            BeaconId id = (BeaconId) obj;
            if (uuid == null ? id.uuid != null : !uuid.equals(id.uuid))
                return false;

            if (major == null ? id.major != null : !major.equals(id.major))
                return false;

            if (minor == null ? id.minor != null : !minor.equals(id.minor))
                return false;

            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the concatenated text, where a null field prints as "null". Equal ids build the
        // same text, so the hash agrees with equals, though different triples such as ("a",12,3)
        // and ("a1",2,3) share a hash.
        return (uuid + major + minor).hashCode();
    }

    @Override
    public final String toString() {
        return "BeaconId [uuid=" + uuid + ", major=" + major + ", minor="
                + minor + "]";
    }

    /** The beacon UUID */
    String uuid = null;
    /** The beacon major number */
    Integer major = null;
    /** The beacon minor number */
    Integer minor = null;
}
