package unnamed;

/**
 *
 * Defines a simple directed graph edge with a label, its endpoint nodes, and a weight.
 *
 */
@SuppressWarnings("javadoc")
public final class Edge
{
  
  /**
   * The label appears only in toString.
   */
  private final String label;
  final Node from;
  final Node to;
  final double weight;
  
  /**
   * Constructs a graph edge with the given label, endpoints, and weight.
   * 
   * @param label
   * @param u
   * @param v
   * @param weight
   */
  public Edge(final String label, final Node u, final Node v, final double weight) {
    // Directed from u to v, so a two-way link needs a second Edge. toString dereferences both
    // endpoints.
    this.label = label;
    this.from = u;
    this.to = v;
    this.weight = weight;
  }

  @Override
  public final String toString() {
    return "[" + label + ": " + from.label + ", " + to.label + ", " + weight + "]";
  }
  
}
