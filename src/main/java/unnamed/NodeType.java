/*
 * Lists the node kinds, each with the text label used to find it.
 */
package unnamed;

/**
 * List of node types.
 *
 */
public enum NodeType
{
  STANDARD("STANDARD"),
  EXIT_ENTRANCE("EXIT_ENTRANCE");

  private final String label;
  
  NodeType(final String label) {
    this.label = label;
  }

  /**
   * Case is ignored. An unmatched or null label throws IllegalArgumentException.
   */
  public static NodeType fromString(final String label) {
    for (final NodeType type : NodeType.values()) {
      if (type.label.equalsIgnoreCase(label)) {
        return type;
      }
    }
    throw new IllegalArgumentException();
  }
}
