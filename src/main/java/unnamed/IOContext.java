package unnamed;

/**
 * What one parser or generator shares: its source or target, its encoding and the buffer
 * recycler.
 */
public final class IOContext
{
	final BufferRecycler bufferRecycler;
	final Object sourceRef;
	final boolean managedResource;
	CharsetName encoding;

	public IOContext(BufferRecycler br, Object sourceRef, boolean managedResource)
	{
		this.bufferRecycler = br;
		this.sourceRef = sourceRef;
		this.managedResource = managedResource;
	}

	byte[] allocReadIOBuffer()
	{
		return bufferRecycler.getByteBuffer(ByteBufferType.READ_IO_BUFFER);
	}

	void releaseReadIOBuffer(byte[] buf)
	{
		bufferRecycler.releaseByteBuffer(ByteBufferType.READ_IO_BUFFER, buf);
	}
}
