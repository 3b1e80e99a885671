package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Graph object constructed from a NetworkMap, using its nodes and links.
 * Every link becomes an edge in each direction.
 * 
 */
public final class Graph {

  public NetworkMap source;

  /**
   * The nodes in the graph, by node ID.
   */
  public final Map<Integer, Node> nodesById;

  /**
   * Edges in the graph. We have both directions for each link, and
   * each Edge has its own label.
   */
  public final List<Edge> edges;

  /** Create a Graph from a NetworkMap */
  public Graph(final NetworkMap src) {

    this.source = src;

    this.nodesById = new HashMap<Integer, Node>();

    // Actual Edge objects to be used in the graph.
    this.edges = new ArrayList<Edge>();

    // Extract Nodes
    Map<NodeId, NodeWithLinks> nodes = src.getNodes();
    // Node IDs are unboxed from NodeId.value, so a NodeId holding null throws NullPointerException
    // here.
    for (NodeId id : nodes.keySet()) {

      int idn = id.value;

      Node node = new Node(idn, "Node_" + idn, nodes.get(id).position);

      this.nodesById.put(idn, node);
    }

    // Extract Links
    Map<LinkId, LinkSegment> links = src.getLinks();
    for (LinkId linkId : links.keySet()) {

      int linkIdn = linkId.value;

      LinkSegment link = links.get(linkId);

      // Pull out the underlying nodes of the link
      NodeId sourceId = link.getStartNodeId();
      Node from = this.nodesById.get(sourceId.value);
      
      NodeId targetId = link.getEndNodeId();
      Node to = this.nodesById.get(targetId.value);

      // The weight is the link length relative to its length plus width.
      double weight = link.getLength() / (link.getLength() + link.width);

      // Each link adds two edges with the same weight: suffix A runs from start to end and suffix
      // B runs back.
      Edge edge1 = new Edge("Edge_" + linkIdn + "A", from, to, weight);
      this.edges.add(edge1);

      Edge edge2 = new Edge("Edge_" + linkIdn + "B", to, from, weight);
      this.edges.add(edge2);
    }
  }

  /**
   * Returns null for an empty map.
   */
  public static Integer maxNodeId(final Map<Integer, Node> nodesById) {
    Set<Integer> keys = nodesById.keySet();
    Integer max = null;
    for (Integer id : keys) {
      if ((max == null) || (max < id)) max = id;
    }
    return max;
  }
}
