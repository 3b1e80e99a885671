package unnamed;

/**
 * Kinds of char buffers managed by {@link BufferRecycler},
 * each with its default size.
 */
public enum CharBufferType
{
    /*
    /**********************************************************
    /* Enumerated entries
    /**********************************************************
     */

    /**
     * Buffer used for storing token contents.
     */
    TOKEN_BUFFER(2000),

    /**
     * Temporary buffer used for concatenating content.
     */
    CONCAT_BUFFER(2000),

    /**
     * Buffer used by {@link TextBuffer} for its segments.
     */
    TEXT_BUFFER(200),
    
    /**
     * Temporary buffer used for copying names.
     */
    NAME_COPY_BUFFER(200)
    ;

    /*
    /**********************************************************
    /* Other static methods
    /**********************************************************
     */

    public static CharBufferType[] copyValues() {
        // Callers get their own copy of the constants array, so changing it cannot affect the
        // enum.
        return values().clone();
    }

    /*
    /**********************************************************
    /* State
    /**********************************************************
     */

    /// Default length of buffer for type
    final int bufferSize;
    
    /**
     * This is a lower bound: getCharBuffer never allocates a shorter array for the type, even when
     * asked for less.
     */
    CharBufferType(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
