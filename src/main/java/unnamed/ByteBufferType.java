package unnamed;

/**
 * Kinds of byte buffers managed by {@link BufferRecycler},
 * each with its default size.
 */
public enum ByteBufferType
{
    /*
    /**********************************************************
    /* Enumerated entries
    /**********************************************************
     */

    /**
     * Buffer used for reading byte content.
     */
    READ_IO_BUFFER(4000),

    /**
     * Temporary buffer used for encoding output.
     */
    WRITE_ENCODING_BUFFER(4000),

    /**
     * Temporary buffer used for concatenating output.
     */
    WRITE_CONCAT_BUFFER(2000) 
    ;

    /*
    /**********************************************************
    /* Other static methods
    /**********************************************************
     */

    public static ByteBufferType[] copyValues() {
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
     * BufferRecycler allocates exactly this many bytes when no buffer is cached for the type.
     */
    ByteBufferType(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
