/*
 * Wraps an Integer id with value-based equality and hashing, and orders ids numerically; a value
 * of 5 hashes to 31 + 5 = 36.
 */
package unnamed;

public final class LinkId implements Comparable<Object> {

    Integer value;

    public LinkId(Integer value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return value.toString();
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((value == null) ? 0 : value.hashCode());

        return result;
    }

    @Override
    public final boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        final LinkId other = (LinkId) obj;
        if (value == null) {
            if (other.value != null) return false;
        } else if (!value.equals(other.value)) return false;

        return true;
    }


    /**
     * Delegates to Integer.compareTo, so 3 sorts before 10; compareTo casts its argument to LinkId
     * first.
     */
    public final int compareIds(LinkId obj) {
        return this.value.compareTo(obj.value);
    }

    @Override // Comparable
    public final int compareTo(Object o) {
        return this.compareIds((LinkId) o);
    }


}
