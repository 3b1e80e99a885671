package unnamed;

/**
 * 
 * Defines a simple graph node with an integer ID, a label (for
 * debugging) and a position. Only the ID is used for hashing
 * and equality.
 * 
 */
public final class Node {

  /** ID uniquely identifies the Node */
  private final Integer id;

  /** String label */
  final String label;

  /** Point that the Node represents */
  public final FloorPoint position;

  /**
   * Create a new Node with the given unique ID and label.
   * 
   * @param id ID of the Node.
   * @param label The text string identifying the Node.
   * @param position The corresponding position.
   */
  public Node(final Integer id, final String label, final FloorPoint position) {
    // The id may be null. equals and hashCode then treat all null-ID nodes as equal.
    this.id = id;
    this.label = label;
    this.position = position;
  }

  /**
   * Only the ID takes part, so nodes with the same ID and different positions are equal and share
   * one HashMap or HashSet entry.
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
    return result;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    final Node other = (Node) obj;
    if (this.id == null) {
      if (other.id != null) return false;
    } else if (!this.id.equals(other.id)) return false;
    return true;
  }

  @Override
  public final String toString() {
    return this.id + ", " + this.label + ", " + this.position;
  }
}
