package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Bounded, access-ordered cache of interned strings.
 *
 */
public final class StringInternCache extends LinkedHashMap<String,String>
{
    /**
     * Single process-wide cache; the constructor is private.
     */
    public static final StringInternCache INSTANCE = new StringInternCache();

    private StringInternCache() {
        // access order, so the least recently used entry is evicted first
        super(192, 0.8f, true);
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry<String, String> eldest) {
      // Evicts after an insert pushes the size past 192, so at most 192 entries remain.
      if (size() > 192) return true;
      return false;
    }

    /** Returns the interned instance of the given string, caching it.
     * @param name String to intern
     * @return Interned string
     */
    public final synchronized String intern(String name) {
            // With access order, even get reorders the map, which is why the whole method is
            // synchronized. A null name throws NullPointerException at intern().
            String value = get(name);
            if (value == null)
            {
                value = name.intern();
                put(value, value);
            }
            return value;
    }
}
