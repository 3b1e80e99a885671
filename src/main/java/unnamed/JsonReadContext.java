package unnamed;

/**
 * Type codes are 0 for root, 1 for array and 2 for object. One child per context is reused across
 * siblings.
 */
public final class JsonReadContext extends JsonStreamContext
{

    JsonReadContext parent;
    private String currentName;
    private JsonReadContext child = null;

    /*
    ///////////////////////////////////////////////////////////////////////
    // Construction, initialization
    ///////////////////////////////////////////////////////////////////////
     */

    JsonReadContext(int type, JsonReadContext parent)
    {
        super();
        this.type = type;
        this.parent = parent;
        index = -1;
    }

    /*
    ///////////////////////////////////////////////////////////////////////
    // Internal methods
    ///////////////////////////////////////////////////////////////////////
     */

    private final JsonReadContext reset(int type)
    {
        this.type = type;
        index = -1;
        currentName = null;
        return this;
    }

    /*
    ///////////////////////////////////////////////////////////////////////
    // Factory methods
    ///////////////////////////////////////////////////////////////////////
     */

    public final JsonReadContext createChildArrayContext()
    {
        JsonReadContext ctxt = child;
        if (ctxt == null) {
            this.child = ctxt = new JsonReadContext(1, this);
            return ctxt;
        }
        // The reset clears the index and the pending name, so the reused child behaves like a new
        // one.
        return ctxt.reset(1);
    }

    public final JsonReadContext createChildObjectContext()
    {
        JsonReadContext ctxt = child;
        if (ctxt == null) {
            this.child = ctxt = new JsonReadContext(2, this);
            return ctxt;
        }
        return ctxt.reset(2);
    }

    /*
    ///////////////////////////////////////////////////////////////////////
    // State changes
    ///////////////////////////////////////////////////////////////////////
     */

    /**
     * Method called to handle transition to a new field name.
     *
     * @return 0 for the first field, 1 for a later field, or 4 if this is not
     *   an object context or a name is already pending
     */
    public final int setCurrentName(String name)
    {
        if (type != 2) { // sanity check
            return 4;
        }
        // A second name without an advance in between is rejected.
        if (currentName != null) {
            return 4;
        }
        this.currentName = name;
        return (index < 0) ? 0 : 1;
    }

    /**
     * Method called to handle transition to a new value.
     *
     * @return 5 if an object has no pending name, 2 after a name, 0 for the
     *   first entry, 1 for a later array entry, or 3 for a later root value
     */
    public final int advance()
    {
        // For {"a":1,"b":2}: setCurrentName("a") returns 0, advance returns 2, setCurrentName("b")
        // returns 1, advance returns 2.
        if (type == 2) { // Field value follows next
            if (currentName == null) { // shouldn't occur
                return 5;
            }
            currentName = null;
            index++;
            return 2;
        }
        // For three array values, advance returns 0, 1, 1.
        if (type == 1) {
            int ix = index;
            index++;
            return (ix < 0) ? 0 : 1;
        }
        // Root-level
        index++;
        // Only the first root value gets 0. Each later root value gets 3.
        if (index == 0) {
            return 0;
        }
        return 3;
    }

    /*
    ///////////////////////////////////////////////////////////////////////
    // Overridden standard methods
    ///////////////////////////////////////////////////////////////////////
     */

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder(64);
        if (type == 2) {
            sb.append('{');
            if (currentName != null) {
                sb.append('"');
                // The name is appended without escaping, unlike in the write context.
                sb.append(currentName);
                sb.append('"');
            } else {
                sb.append('?');
            }
            sb.append('}');
        } else if (type == 1) {
            sb.append('[');
            sb.append(getCurrentIndex());
            sb.append(']');
        } else {
            sb.append("/");
        }
        return sb.toString();
    }
}
