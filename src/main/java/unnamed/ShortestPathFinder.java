package unnamed;

import com.dorvofen.location.LocationException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Implementation of the Dijkstra algorithm. It is used to compute a
 * shortest path between given source and destination points.
 * 
 *
 */
public final class ShortestPathFinder {
  /**
   * List of edges in the graph.
   */
  private final List<Edge> edges;

  /**
   * Set of nodes the shortest path to which is already computed.
   */
  private Set<Node> visited;

  /**
   * Set of nodes the shortest path to which is not yet computed, but the
   * length was already assigned.
   */
  private Set<Node> frontier;

  /**
   * Shortest path lengths for nodes.
   */
  private Map<Node, Double> distances;

  /**
   * Nodes from which paths came.
   */
  private Map<Node, Node> previous;

  /**
   * @param edges The set of all edges in the graph.
   */
  public ShortestPathFinder(final List<Edge> edges) {
    // Keeps the given list, not a copy. Every relaxation and weight lookup scans all of it, so
    // each visited node costs a pass over every edge.
    this.edges = edges;
  }

  /**
   * This method performs actual computation of the shortest path to all the
   * nodes in the graph.
   * 
   * @param src source node
   * @throws LocationException On error.
   */
  public final void computeShortestPaths(final Node src) throws LocationException {
    // Initialization
    this.visited = new HashSet<Node>();
    // Resets all state, so one finder can be rerun for another source.
    this.frontier = new HashSet<Node>();
    this.distances = new HashMap<Node, Double>();
    this.previous = new HashMap<Node, Node>();

    // Add source
    this.distances.put(src, 0.);
    this.frontier.add(src);

    // Finding
    while (this.frontier.size() > 0) {
      // Finding the closest node in the "frontier"
      final Node better = extractClosest(this.frontier);

      // Marking the node as visited
      this.visited.add(better);
      // Removing from frontier
      this.frontier.remove(better);

      // Relaxing connected nodes
      relaxNeighbors(better);
    }
  }

  /**
   * Updates the length of the shortest path for all the neighbors of the
   * given node.
   * 
   * @param node The node for which the neighbors path lengths should be
   *          updated.
   * @throws LocationException On error.
   */
  private void relaxNeighbors(final Node node) throws LocationException {
    // List of not-visited neighbor Nodes
    final List<Node> neighbors = new ArrayList<Node>();

    // Looking for not-visited neighbors of the node
    for (final Edge edge : this.edges) {
      // Edges are directed, so only edges leaving the node count. A neighbor reached by two
      // parallel edges is listed twice.
      if (edge.from.equals(node)) {
        if (!this.visited.contains(edge.to)) {
          neighbors.add(edge.to);
        }
      }
    }

    // Update the distances to neighbors of currently best node
    for (final Node neighbor : neighbors) {
      // If the path to the neighbor through the current node is shorter
      if (distanceTo(neighbor) > distanceTo(node) + edgeWeight(node, neighbor)) {
        // Updating the shortest distance from source to neighbor
        this.distances.put(neighbor, distanceTo(node) + edgeWeight(node, neighbor));
        // Storing the better node for neighbor
        this.previous.put(neighbor, node);
        // Neighbor will be anyway in the frontier
        this.frontier.add(neighbor);
      }
    }

  }

  /**
   * Returns a length of the edge between 2 nodes.
   * 
   * @param src source node
   * @param dst destination node
   * @return edge length
   */
  private double edgeWeight(final Node src, final Node dst) {
    // Returns the weight of the first matching edge in list order, not the smallest among parallel
    // edges.
    for (final Edge edge : this.edges) {
      if (edge.from.equals(src) && edge.to.equals(dst)) {
        return edge.weight;
      }
    }
    throw new RuntimeException("Shortest path error!");
  }

  /**
   * Finds a node in the given set that has minimum distance.
   * 
   * @param vertexes The set of nodes to be searched.
   * @return The node with a minimum distance to it.
   * @throws LocationException On error.
   */
  private Node extractClosest(final Set<Node> vertexes) throws LocationException {
    // Linear scan over the frontier. On equal distances, the node met first in HashSet iteration
    // wins.
    Node best = null;
    for (final Node each : vertexes) {
      if (best == null) {
        best = each;
      } else if (distanceTo(each) < distanceTo(best)) {
        best = each;
      }
    }
    return best;
  }

  /**
   * Returns calculated distance to the given Node.
   * 
   * @param node The node.
   * @return distance to the given Node
   * @throws LocationException On error.
   */
  private double distanceTo(final Node node) throws LocationException {
    // Nodes without a distance count as Double.MAX_VALUE. A stored distance below zero aborts the
    // search with a LocationException.
    final Double d = this.distances.get(node);
    if (d == null) {
      return Double.MAX_VALUE;
    } else if (d < 0) {
      // Terminating if we find a negative weight
      throw new LocationException("Shortest path problem. Non-negative weight found!");
    } else {
      return d;
    }
  }

  /**
   * Returns shortest path from the source to the given node.
   * 
   * @param dst Destination node.
   * @return List of nodes forming the shortest path to the given node or
   *         <code>null</code> if path is not found.
   */
  public final LinkedList<Node> pathTo(final Node dst) {
    // Requires computeShortestPaths to have run; before that, previous is null and this throws
    // NullPointerException.
    final LinkedList<Node> path = new LinkedList<Node>();

    // The source and unreachable nodes have no predecessor, so both return null rather than a
    // one-node path.
    if (this.previous.get(dst) == null) return null;

    // Stepping through the Map of paths at each step adding node to the
    // path and selecting next node.
    path.add(dst);
    Node step = dst;
    // Follows predecessors back to the source, which has none. The list is then reversed so it
    // runs source first.
    while (this.previous.get(step) != null) {
      step = this.previous.get(step);
      path.add(step);
    }
    Collections.reverse(path);
    return path;
  }

}
