package unnamed;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.fasterxml.jackson.core.JsonToken;

/**
 * A logical group of sub maps.
 *
 */
@SuppressWarnings("javadoc")
public final class SubMapGroup implements Comparable
{
    String name;
    private Boolean enabled;
    List<StringId> subMapIds;

    /**
     * Constructs a new group with no sub map IDs (enabled set to <code>true</code>).
     * 
     * @param name of the group.
     */
    public SubMapGroup(final String name) {
      // New groups start enabled, with an empty ArrayList of sub map IDs.
      this.name = name;
      this.enabled = true;
      this.subMapIds = new ArrayList<StringId>();
    }
    
    /**
     * Constructs a new group with no sub map IDs.
     * 
     * @param name of the group.
     * @param enabled true or false
     */
    public SubMapGroup(final String name, final Boolean enabled) {
      this.name = name;
      this.enabled = enabled;
      this.subMapIds = new ArrayList<StringId>();
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    private SubMapGroup(final String name, final Boolean enabled, final List<StringId> subMapIds) {
        this.name = name;
        this.enabled = enabled;
        this.subMapIds = subMapIds;
    }

    @Override
    public final String toString() {
        return "SubMapGroup [name=" + name + ", enabled=" + enabled + ", subMapIds=" + subMapIds + "]";
    }

    /**
     * Parses (deserializes) the {@link SubMapGroup} object using the JSON parser.
     * 
     * @param reader The JSON parser to use.
     * @return The {@link SubMapGroup} object.
     * @throws ParseException if parsing error occurs (for example, not enough fields to create an instance).
     * @throws IOException
     */
    public static SubMapGroup parse(final JsonReader reader) throws ParseException, IOException
    {
        // Caps the loop at 1000 fields, so input that never closes the object ends in a
        // ParseException. A repeated key overwrites the earlier value, and an empty subMapIds
        // array is accepted.
        int iterationCount = 0;

        String name = null;
        Boolean enabled = null;
        List<StringId> subMapIds = null;

        while (reader.nextToken() != JsonToken.END_OBJECT)
        {
            if (iterationCount++ >= 1000) {
              throw new ParseException("Hit the iteration threshold, parsing failed.");
            }

            final String fieldName = reader.getCurrentName();
            reader.nextToken();

            if ("name".equals(fieldName)) {
                name = reader.getText();
            }
            else if ("enabled".equals(fieldName)) {
                enabled = reader.getBooleanValue();
            }
            else if ("subMapIds".equals(fieldName)) {
                subMapIds = new ArrayList<StringId>();

                while (reader.nextToken() != JsonToken.END_ARRAY)
                {
                    subMapIds.add(new StringId(reader.getText()));
                }
            }
            else  { // not interested - skip
				if (reader.getCurrentToken() != null) {
					reader.skipChildren();
				}
            }
        }

        // All the fields are mandatory.
        if (name == null) {
            throw new MissingFieldException("name object is missing");
        }

        if (enabled == null) {
            throw new MissingFieldException("enabled object is missing");
        }

        if (subMapIds == null) {
            throw new MissingFieldException("subMapIds object is missing");
        }

        return new SubMapGroup(name, enabled, subMapIds);
    }

    
    /**
     * Compares sub map groups by name. Names with the same prefix and a trailing
     * number are compared by that number, others as plain strings.
     * Groups with no name are sorted after named groups.
     * 
     * @param obj0 object to be compared to.
     * @return  a negative integer, zero, or a positive integer as this object
     *		is less than, equal to, or greater than the specified object.
     */
    @Override
    public final int compareTo(final Object obj0) {
      
      final SubMapGroup other = (SubMapGroup)obj0;
      
      if (this.name != null && other.name != null) {
        // Retrieving the trailing digits of the names and comparing them if the prefixes are equal.
        
        final String prefix = this.name.replaceAll("(\\d+)$", "");
        // What remains after removing the prefix: the trailing digits, or "" when there are none.
        // A name made only of digits has an empty prefix and keeps its whole name here.
        final String numPostfix = this.name.replace(prefix, "");
        final String otherPrefix = other.name.replaceAll("(\\d+)$", "");
        final String otherNumPostfix = other.name.replace(otherPrefix, "");
 
        // Example: "Floor2" and "Floor10" share the prefix "Floor", so 2 < 10 puts Floor2 first,
        // where plain string order would put Floor10 first. Leading zeros are ignored, so
        // "Floor07" and "Floor7" compare as equal. Digits beyond the int range throw
        // NumberFormatException.
        if (prefix.equals(otherPrefix) &&
           !numPostfix.equals("") &&
           !otherNumPostfix.equals("")) {
          return Integer.valueOf(numPostfix).compareTo(Integer.valueOf(otherNumPostfix));
        }
        return this.name.compareTo(other.name);
      }
      else if (this.name != null){
        // Named groups sort before unnamed ones. Two unnamed groups compare as equal.
        return -1;
      }
      else if (other.name != null){
        return 1;
      }
      return 0;
    }
}
