package unnamed;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import java.io.IOException;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Node core information encapsulates a node identifier (Integer), node {@link FloorPoint} and a {@link NodeType} - core properties of a node.
 *
 */
@SuppressWarnings("javadoc")
public class NodeCore {
  NodeId nodeId;
  FloorPoint position;
  private NodeType type;

  /**
   * Stores its own copy of the position, so later changes to the caller's FloorPoint do not reach
   * this node. The NodeId instance is shared.
   */
  private NodeCore(final NodeId id, final FloorPoint position, final NodeType type) {
    this.nodeId = id;
    this.position = new FloorPoint(position);
    this.type = type;
  }
  
  /**
   * Copy constructor
   * @param other the node core to copy
   */
  public NodeCore (final NodeCore other) {
    // The position is copied here and again in the private constructor. The NodeId and type are
    // shared with the other core.
    this(other.nodeId, new FloorPoint(other.position), other.type);
  }
  
  
  @Override
  public String toString() {
    return "NodeCore [nodeId=" + nodeId + ", position=" + position + ", type=" + type + "]";
  }

  /**
   * Uses the same three fields as equals, so equal cores hash alike.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
    result = prime * result + ((position == null) ? 0 : position.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    final NodeCore other = (NodeCore) obj;
    if (nodeId == null) {
      if (other.nodeId != null) return false;
    } else if (!nodeId.equals(other.nodeId)) return false;
    if (position == null) {
      if (other.position != null) return false;
    } else if (!position.equals(other.position)) return false;
    // NodeType is an enum, so an identity comparison is enough.
    if (type != other.type) return false;
    return true;
  }

  /**
   * Parses (deserializes) the {@link NodeCore} object using the JSON parser.
   * 
   * @param reader The JSON parser to use.
   * @return The {@link NodeCore} object.
   * @throws ParseException if parsing error occurs (for example, not enough fields to create an instance).
   * @throws IOException
   */
  public static NodeCore parse(final JsonReader reader) throws ParseException, IOException {
    // Caps the loop at 1000 fields, so input that never closes the object ends in a ParseException
    // rather than looping on. A repeated key overwrites the earlier value.
    int iterationCount = 0;
    
    NodeId nodeId = null;
    FloorPoint floorPoint = null;
    NodeType nodeType = null;

    while (reader.nextToken() != JsonToken.END_OBJECT) {
      if (iterationCount++ >= 1000) {
        throw new ParseException("Hit the iteration threshold, parsing failed.");
      }

      final String name = reader.getCurrentName();
      reader.nextToken();

      if ("nodeId".equals(name)) {
        nodeId = new NodeId(reader.getIntValue());
      }
      else if ("position".equals(name)) {
        floorPoint = FloorPoint.parse(reader);
      }
      else if ("type".equals(name)) {
        // An unknown type label throws IllegalArgumentException from fromString, not a
        // ParseException.
        nodeType = NodeType.fromString(reader.getText());
      }
      else  { // not interested - skip
        // Unknown fields are skipped, so extra keys in the input do not fail the parse.
        if (reader.getCurrentToken() != null) {
          reader.skipChildren();
        }
      }
    }

    // All the fields are mandatory.
    if (nodeId == null) {
      throw new MissingFieldException("nodeId object is missing");
    }
    if (floorPoint == null) {
      throw new MissingFieldException("position field is missing");
    }
    if (nodeType == null) {
      throw new MissingFieldException("type field is missing");
    }

    return new NodeCore(nodeId, floorPoint, nodeType);
  }
}
