/*
 * Wraps a string as an identifier, either one given or a random UUID string. Hashing, equality and
 * ordering all use that string alone.
 */
package unnamed;

import java.util.UUID;

/**
 * Identifier backed by a string; a random UUID is used if none is given.
 *
 */
public final class StringId implements Comparable{
    String value;

    public StringId(String value) {
        this.value = new String(value);
    }

    public StringId(){
    	this.value = UUID.randomUUID().toString();
    }
    
    @Override
    public final String toString() {
        return value;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (other instanceof StringId) {
            StringId otherId = (StringId) other;
            return value.equals(otherId.value);
        } else {
            return false;
        }
    }

    @Override
    public final int compareTo(Object o) {
        // The cast makes comparing against anything but a StringId throw ClassCastException. The
        // order is String's lexicographic order, which agrees with equals.
        StringId o2 = (StringId) o;

        return value.compareTo(o2.value);
    }
}
