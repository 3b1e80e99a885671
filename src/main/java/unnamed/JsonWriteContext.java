/*
 * Tracks one level of nesting while JSON is written: each context is root (type 0), array (1) or
 * object (2), remembers the line and column where it opened and counts its entries. A context
 * keeps a single child that is reset and handed out again for each new nested structure, so a
 * child stays valid only until its parent opens the next one.
 */
package unnamed;

public final class JsonWriteContext extends JsonStreamContext
{

    JsonWriteContext parent;
    private int line;
    private int column;
    /**
     * Name of the pending field in an object context; reset clears it and toString prints it.
     */
    String currentName;
    private JsonWriteContext child = null;
    
    public JsonWriteContext(JsonWriteContext parent,
            int type, int line, int column)
    {
        super();
        this.type = type;
        this.parent = parent;
        this.line = line;
        this.column = column;
        // An index of -1 means no entry has been counted yet.
        index = -1;
    }
    
    /*
    ///////////////////////////////////////////////////////////////////////
    // Internal methods
    ///////////////////////////////////////////////////////////////////////
     */

    private void reset(int type, int line, int column)
    {
        this.type = type;
        index = -1;
        this.line = line;
        this.column = column;
        currentName = null;
    }

    /*
    ///////////////////////////////////////////////////////////////////////
    // Factory methods
    ///////////////////////////////////////////////////////////////////////
     */

    public final JsonWriteContext createChildArrayContext(int line, int column)
    {
        JsonWriteContext ctxt = child;
        // Reuses the cached child when there is one, so this parent allocates at most one child
        // context.
        if (ctxt == null) {
            this.child = ctxt = new JsonWriteContext(this, 1, line, column);
            return ctxt;
        }
        ctxt.reset(1, line, column);
        return ctxt;
    }
    
    public final JsonWriteContext createChildObjectContext(int line, int column)
    {
        JsonWriteContext ctxt = child;
        if (ctxt == null) {
            this.child = ctxt = new JsonWriteContext(this, 2, line, column);
            return ctxt;
        }
        ctxt.reset(2, line, column);
        return ctxt;
    }

    /*
    ///////////////////////////////////////////////////////////////////////
    // Public API, accessors
    ///////////////////////////////////////////////////////////////////////
     */
    
    public final JsonLocation createLocation(Object sourceRef)
    {
        // The second argument is fixed at -1L; only the line and column stored at creation or last
        // reset vary.
        return new JsonLocation(sourceRef, -1L, line, column);
    }
    
    /*
    ///////////////////////////////////////////////////////////////////////
    // Public API, simple state changes
    ///////////////////////////////////////////////////////////////////////
     */

    /**
     * Increments the entry count and returns whether an earlier entry
     * exists in a non-root context
     */
    public final boolean hasNextEntry()
    {
        // In an array, the first call moves index from -1 to 0 and returns false, and the second
        // moves it to 1 and returns true. A root context returns false every time.
        index++;
        return (type != 0 && index > 0);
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
        // A type other than 0, 1 or 2 yields an empty string.
        switch (type) {
        case 0:
            sb.append("/");
            break;
        case 1:
            sb.append('[');
            sb.append(getCurrentIndex());
            sb.append(']');
            break;
        case 2:
            sb.append('{');
            if (currentName != null) {
                sb.append('"');
                CharTypes.appendQuoted(sb, currentName);
                sb.append('"');
            } else {
                sb.append('?');
            }
            sb.append('}');
            break;
        }
        return sb.toString();
    }
}
