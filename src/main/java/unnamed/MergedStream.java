package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream that first serves the bytes left in a buffer, then the bytes of the underlying stream.
 * Once the buffer is used up it goes back to the context for reuse.
 */
final class MergedStream extends InputStream
{
	private final IOContext context;
	private final InputStream in;
	private byte[] buffer;
	private int ptr;
	private final int end;

	MergedStream(IOContext context, InputStream in, byte[] buf, int start, int end)
	{
		this.context = context;
		this.in = in;
		buffer = buf;
		ptr = start;
		this.end = end;
		if (ptr >= end)
		{
			freeBuffer();
		}
	}

	@Override
	public int read() throws IOException
	{
		if (buffer == null)
		{
			return in.read();
		}
		int c = buffer[ptr++] & 0xFF;
		if (ptr >= end)
		{
			freeBuffer();
		}
		return c;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (buffer == null)
		{
			return in.read(b, off, len);
		}
		int avail = end - ptr;
		if (len > avail)
		{
			len = avail;
		}
		System.arraycopy(buffer, ptr, b, off, len);
		ptr += len;
		if (ptr >= end)
		{
			freeBuffer();
		}
		return len;
	}

	@Override
	public int available() throws IOException
	{
		if (buffer == null)
		{
			return in.available();
		}
		return end - ptr;
	}

	@Override
	public void close() throws IOException
	{
		freeBuffer();
		in.close();
	}

	private void freeBuffer()
	{
		byte[] buf = buffer;
		if (buf != null)
		{
			buffer = null;
			context.releaseReadIOBuffer(buf);
		}
	}
}
