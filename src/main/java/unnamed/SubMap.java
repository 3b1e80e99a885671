/*
 * Extends the core sub map fields with the set of link IDs it covers and, for SUBPATH sub maps, a
 * network path. The static parse reads one JSON object field by field. It parses the nested
 * subMapInfo object inline, collects linkIds into a sorted set and hands path to
 * NetworkPath.parse. It then checks the required fields before calling the private constructor,
 * which repeats the SUBPATH check. Equality and hashing add linkIds and path to the core fields.
 */
package unnamed;

import com.dorvofen.location.LocationException;
import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import com.fasterxml.jackson.core.JsonToken;

/**
 * A routable map portion (SubMap) that is a logical portion of a single
 * floor of a {@link NetworkMap}.
 *
 */
@SuppressWarnings("javadoc")
public final class SubMap extends SubMapCore
{
  Set<LinkId> linkIds;
  NetworkPath path;

  /**
   * linkIds and path are stored by reference. Only a SUBPATH sub map must have a path, and other
   * types accept null.
   */
  private SubMap(final SubMapCore subMapCore, final Set<LinkId> linkIds, final NetworkPath path) throws LocationException {
    super(subMapCore);
    this.linkIds = linkIds;
    this.path = path;
    
    if (this.type.equals(PathType.SUBPATH) && path == null) {
      throw new LocationException("NetworkPath object is expected for a SUBPATH.");
    }
  }

  @Override
  public final String toString() {
    return "SubMapCore [id=" + this.id + ", name=" + this.name + ", enabled=" + this.enabled + ", type=" + type +
        ", linkIds=" + this.linkIds + ", path=" + this.path + "]";
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    // Starts from the core hash, so two sub maps that are equal under equals also hash alike.
    int result = super.hashCode();
    result = prime * result + ((this.linkIds == null) ? 0 : this.linkIds.hashCode());
    result = prime * result + ((this.path == null) ? 0 : this.path.hashCode());
    return result;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) return true;
    // super.equals already rejects null and other classes and compares id, name, enabled and type,
    // so only linkIds and path remain to check.
    if (!super.equals(obj))  return false;
    if (getClass() != obj.getClass()) return false;

    final SubMap other = (SubMap) obj;
    if (this.linkIds == null) {
      if (other.linkIds != null) return false;
    }
    else if (!this.linkIds.equals(other.linkIds)) return false;
    if (this.path == null) {
      if (other.path != null) return false;
    }
    else if (!this.path.equals(other.path)) return false;

    return true;
  }

  @Override
  public final StringId getId() {
    return this.id;
  }

  @Override
  public final String getName() {
    return this.name;
  }

  /**
   * @see unnamed.SubMapCore#getPathType()
   */
  @Override
  public final PathType getPathType() {
    return this.type;
  }

  /**
   * Parses (deserializes) the SubMap object using the supplied JSON parser.
   * 
   * 
   * @param reader The JSON parser to use.
   * @return The SubMap object.
   * @throws ParseException if parsing error occurs (for example, not enough fields to create an instance). 
   * @throws IOException
   */
  public static SubMap parse(final JsonReader reader) throws ParseException, IOException
  {
    int iterationCount = 0;

    SubMapCore subMapCore = null;

    Set<LinkId> linkIds = null;

    NetworkPath path = null;
	
	// Each pass reads one field name, moves to its value and handles it. At end of input,
	// nextToken returns null rather than END_OBJECT, so the 1000-field cap is what ends such a
	// loop.
	while (reader.nextToken() != JsonToken.END_OBJECT)
	{
	  if (iterationCount++ >= 1000) {
	    throw new ParseException("Hit the iteration threshold, parsing failed.");
	  }

      final String name = reader.getCurrentName();
      reader.nextToken();

      if ("subMapInfo".equals(name)) {
        // The sub map info object is parsed inline with the same parser.

        StringId id = null;
        String subMapName = null;
        Boolean enabled = null;
        PathType type = null;

        int iterationCountMapInfo = 0;

        // Consumes tokens up to the END_OBJECT of subMapInfo, so the outer loop resumes at the
        // next field. This loop has its own 1000-attribute cap.
        while (reader.nextToken() != JsonToken.END_OBJECT)
        {
          if (iterationCountMapInfo++ >= 1000) {
            throw new ParseException("Hit the iteration threshold, parsing failed.");
          }

          final String attributeName = reader.getCurrentName();
          reader.nextToken();

          if ("id".equals(attributeName)) {
            id = new StringId(reader.getText());
          }
          else if ("name".equals(attributeName)) {
            subMapName = reader.getText();
          }
          else if ("enabled".equals(attributeName)) {
            enabled = reader.getBooleanValue();
          }
          else if ("type".equals(attributeName)) {
            type = PathType.fromLabel(reader.getText());
          }
          else  { // not interested - skip
              // skipChildren passes over a whole nested object or array, so its inner fields are
              // not taken as attributes. It does nothing for scalar values.
              if (reader.getCurrentToken() != null) {
                reader.skipChildren();
              }
          }
        }

        if (id == null) {
          throw new MissingFieldException("id object is missing");
        }
        if (subMapName == null) {
          throw new MissingFieldException("name object is missing");
        }
        if (enabled == null) {
          throw new MissingFieldException("enabled object is missing");
        }
        if (type == null) {
          throw new MissingFieldException("type object is missing");
        }
        // All four attributes are required, and any one missing aborts the whole parse with
        // MissingFieldException.
        subMapCore = new SubMapCore(id, subMapName, enabled, type);
      }
      else if ("linkIds".equals(name)) {
        // A TreeSet drops duplicate IDs and keeps them in LinkId order. Each array element is read
        // with getIntValue, so it must be an integer token.
        linkIds = new TreeSet<LinkId>();

        while (reader.nextToken() != JsonToken.END_ARRAY)
        {
          linkIds.add(new LinkId(reader.getIntValue()));
        }
      }
      else if ("path".equals(name)) {
        path = NetworkPath.parse(reader);
      }
      else  { // not interested - skip
        if (reader.getCurrentToken() != null) {
          reader.skipChildren();
        }
      }
    }
	
	// All the fields are mandatory; the path only for a SUBPATH.
    if (subMapCore == null) {
      throw new MissingFieldException("subMapInfo object is missing");
    }
    if (linkIds == null) {
      throw new MissingFieldException("linkIds object is missing");
    }
    // The path is required only for SUBPATH. For other types a given path is still kept.
    if (subMapCore.getPathType().equals(PathType.SUBPATH) && path == null) {
      throw new MissingFieldException("path field is missing");
    }
	
	// A LocationException from the constructor is printed and rethrown as a ParseException with
	// the same message, so callers see one exception kind for bad input.
	try {
      return new SubMap(subMapCore, linkIds, path);
    } catch (LocationException e) {
      e.printStackTrace();
      throw new ParseException(e.getMessage());
    }
  }
}
