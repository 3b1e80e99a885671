package unnamed;

/**
 * A core portion of a SubMap object.
 *
 * A logical portion of a single floor of a <code>NetworkMap</code>.
 * 
 * @see SubMap
 * 
 *
 */
@SuppressWarnings({ "javadoc" })
public class SubMapCore implements Comparable
{
  protected final StringId id;
  protected String name;
  protected Boolean enabled;
  protected final PathType type;
  
  public SubMapCore(final StringId id, final String name, final Boolean enabled, final PathType type) {
    this.id = id;
    this.name = name;
    this.enabled = enabled;
    this.type = type;
  }
  
  /**
   * Copy constructor
   * @param other to be copied
   */
  public SubMapCore(final SubMapCore other) {
    // Reads through the getters, so a subclass override of getId, getName or getPathType decides what
    // is copied.
    this.id = other.getId();
    this.name = other.getName();
    this.enabled = other.enabled;
    this.type = other.getPathType();
  }
  
  public String toString() {
    return "SubMapCore [id=" + this.id + ", name=" + this.name + ", enabled=" + this.enabled + ", type=" + type + "]";
  }
  
  // Uses the same four fields as equals.
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((enabled == null) ? 0 : enabled.hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    final SubMapCore other = (SubMapCore) obj;
    if (enabled == null) {
      if (other.enabled != null) return false;
    } else if (!enabled.equals(other.enabled)) return false;
    if (id == null) {
      if (other.id != null) return false;
    } else if (!id.equals(other.id)) return false;
    if (name == null) {
      if (other.name != null) return false;
    } else if (!name.equals(other.name)) return false;
    if (type != other.type) return false;
    return true;
  }

  public StringId getId() {
    return this.id;
  }
  
  /**
   * 
   * @return the user visible name or <code>null</code>.
   */
  public String getName() {
    return this.name;
  }
  
  /**
   * 
   * @return <code>true</code> if <code>SubMap</code> 
   * is enabled and <code>false</code> otherwise. 
   */
  public final Boolean getEnabled() {
    return this.enabled;
  }
  
  public PathType getPathType() {
    return this.type;
  }
  
  /**
   * Compares sub maps by name in alphanumeric order. The trailing number and
   * letter suffix of both names are padded with zeros so they line up
   * before the names are compared.
   * Sub maps with no name are sorted after named sub maps.
   * 
   * @param obj0 object to be compared to.
   * @return  a negative integer, zero, or a positive integer as this object
   *		is less than, equal to, or greater than the specified object.
   */
  @Override
  public int compareTo(final Object obj0) {

    final SubMapCore other = (SubMapCore)obj0;

    // Trailing digits followed by optional letters, e.g. "12b" in "Room12b".
    final String regex = "(\\d+)([a-zA-Z]*)$";

    if (this.name != null && other.name != null) {

      // Splitting off the trailing digits and letters of the name.

      final String prefix = this.name.replaceAll(regex, "");
      // A name without trailing digits keeps itself whole as the prefix and gets an empty postfix.
      String postfix = this.name.replace(prefix, "");

      // Separating the postfix into its digits and its letters.

      final String indexNumber = postfix.replaceAll("([a-zA-Z]*)", "");
      final String indexPostfix = postfix.replaceAll("(\\d+)", "");

      final String otherPrefix = other.name.replaceAll(regex, "");
      String otherPostfix = other.name.replace(otherPrefix, "");
      final String otherIndexNumber = otherPostfix.replaceAll("([a-zA-Z]*)", "");
      final String otherIndexPostfix = otherPostfix.replaceAll("(\\d+)", "");
      
      // Padding the postfix with the shorter letter suffix at the end.
      int diff = indexPostfix.length() - otherIndexPostfix.length();
      if (diff > 0) {
        for (int i = 0; i < diff; i++) {
          otherPostfix += "0";
        }
      } else if (diff < 0) {
        for (int i = 0; i < -diff; i++) {
          postfix += "0";
        }
      }

      // Padding the postfix with the shorter number at the front.
      diff = indexNumber.length() - otherIndexNumber.length();
      if (diff > 0) {
        for (int i = 0; i < diff; i++) {
          otherPostfix = "0" + otherPostfix;
        }
      } else if (diff < 0) {
        for (int i = 0; i < -diff; i++) {
          postfix = "0" + postfix;
        }
      }
      // Example: "Room9b" against "Room10". "10" gains a trailing "0" for the missing letter,
      // giving "100", and "9b" gains a leading "0", giving "09b". "Room09b" < "Room100", so Room9b
      // sorts first. Because "0" sorts below letters, "Room1" ranks before "Room1a".
      return (prefix + postfix).compareTo(otherPrefix + otherPostfix);
    } else if (this.name != null) {
      // Named sub maps sort before unnamed ones. Two unnamed ones compare as equal.
      return -1;
    } else if (other.name != null) {
      return 1;
    }
    return 0;
  }

}
