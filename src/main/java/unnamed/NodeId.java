/*
 * Wraps a possibly null Integer as a node identifier. Equality, hashing and ordering all follow
 * that number, so instances can serve as map keys and be sorted.
 */
package unnamed;

/**
 * A wrapper around Integer indicating it represents the ID (identifier) of a node.
 * 
 * <p>Used in {@link NodeCore}
 * 
 *
 */
@SuppressWarnings("javadoc")
public final class NodeId implements Comparable {
  Integer value;

  public NodeId(final Integer value) {
    this.value = value;
  }

  @Override
  public final String toString() {
    return this.value.toString();
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    final NodeId other = (NodeId) obj;
    if (value == null) {
      if (other.value != null) return false;
    } else if (!value.equals(other.value)) return false;
    return true;
  }

  @Override
  public final int compareTo(final Object other0) {
    final NodeId other = (NodeId) other0;
    return this.value.compareTo(other.value);
  }
}
