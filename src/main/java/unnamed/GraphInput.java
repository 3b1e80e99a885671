package unnamed;

import java.util.List;
import java.util.Map;

/**
 * An object used for passing the graph to the shortest path algorithm.
 * Contains the nodes by ID, the {@link Edge} objects that reference them,
 * and the nodes and points of a search.
 */
public final class GraphInput {
  
  public final Map<Integer, Node> nodesById;
  public final List<Edge> edges;
  
  /**
   * The search endpoints and via points start null and are set separately.
   */
  public Node startNode = null;
  public Node endNode = null;
  public Node startOnPathNode = null;
  public NetPos startProjection = null;
  public Node endOnPathNode = null;
  public NetPos endProjection = null;

  public GraphInput(final Map<Integer, Node> nodesById, final List<Edge> edges) {
    // Holds the given map and list themselves, not copies.
    this.nodesById = nodesById;
    this.edges = edges;
  }

}
