package unnamed;

/**
 * BufferRecycler implements simple buffer recycling scheme
 */
public final class BufferRecycler
{
    /**
     * One slot per enum constant, indexed by ordinal; a slot holds at most one cached buffer.
     */
    private byte[][] byteBuffers = new byte[ByteBufferType.copyValues().length][];

    private char[][] charBuffers = new char[CharBufferType.copyValues().length][];

    /*
    /**********************************************************
    /* Public API, byte buffers
    /**********************************************************
     */

    /**
     * @param type Buffer type
     */
    public final byte[] getByteBuffer(ByteBufferType type)
    {
        int ix = type.ordinal();
        byte[] buffer = byteBuffers[ix];
        if (buffer == null) {
            buffer = new byte[type.bufferSize];
        } else {
            // Taking a buffer empties its slot, so the same array is not handed out twice before
            // it is released.
            byteBuffers[ix] = null;
        }
        return buffer;
    }

    /**
     * @param type Buffer type
     * @param buffer Buffer to release
     */
    public final void releaseByteBuffer(ByteBufferType type, byte[] buffer)
    {
        // Overwrites the slot; a buffer already cached there is dropped.
        byteBuffers[type.ordinal()] = buffer;
    }

    /*
    /**********************************************************
    /* Public API, char buffers
    /**********************************************************
     */

    /**
     * @param type Buffer type
     * @param minSize Minimum size of the buffer to retrieve
     */
    public final char[] getCharBuffer(CharBufferType type, int minSize)
    {
        // The request is raised to the type's default size, e.g. TEXT_BUFFER with minSize 50 gives
        // at least 200 chars.
        if (type.bufferSize > minSize) {
            minSize = type.bufferSize;
        }
        int ix = type.ordinal();
        char[] buffer = charBuffers[ix];
        // A cached buffer that is too short stays in its slot, and a new array is allocated.
        if (buffer == null || buffer.length < minSize) {
            buffer = new char[minSize];
        } else {
            charBuffers[ix] = null;
        }
        return buffer;
    }

    /**
     * @param type Buffer type
     * @param buffer Buffer to release
     */
    public final void releaseCharBuffer(CharBufferType type, char[] buffer)
    {
        charBuffers[type.ordinal()] = buffer;
    }
}
