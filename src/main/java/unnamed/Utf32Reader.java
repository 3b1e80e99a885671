package unnamed;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reader decoding UTF-32 in big- or little-endian byte order. Code points above 0xFFFF come out
 * as surrogate pairs.
 */
final class Utf32Reader extends Reader
{
	private final InputStream in;
	private final boolean bigEndian;
	private final byte[] quad = new byte[4];

	/** Low surrogate still to be returned, or 0. */
	private char pendingLow = 0;

	Utf32Reader(IOContext ctxt, InputStream in, byte[] buf, int ptr, int end,
			boolean bigEndian)
	{
		this.in = new MergedStream(ctxt, in, buf, ptr, end);
		this.bigEndian = bigEndian;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (len <= 0)
		{
			return 0;
		}
		int count = 0;
		if (pendingLow != 0)
		{
			cbuf[off + count++] = pendingLow;
			pendingLow = 0;
		}
		// Decodes while there is room, and waits for more input only until one char is out.
		while (count < len && (count == 0 || in.available() >= 4))
		{
			int got = 0;
			while (got < 4)
			{
				int n = in.read(quad, got, 4 - got);
				if (n < 0)
				{
					break;
				}
				got += n;
			}
			if (got == 0)
			{
				return count == 0 ? -1 : count;
			}
			if (got < 4)
			{
				throw new CharConversionException("Unexpected EOF in the middle of a 4-byte UTF-32 char");
			}
			int c = bigEndian
					? (quad[0] << 24) | ((quad[1] & 0xFF) << 16) | ((quad[2] & 0xFF) << 8) | (quad[3] & 0xFF)
					: (quad[3] << 24) | ((quad[2] & 0xFF) << 16) | ((quad[1] & 0xFF) << 8) | (quad[0] & 0xFF);
			if (c < 0 || c > 0x10FFFF)
			{
				throw new CharConversionException("Invalid UTF-32 character 0x" + Integer.toHexString(c));
			}
			if (c > 0xFFFF)
			{
				c -= 0x10000;
				cbuf[off + count++] = (char) (0xD800 + (c >> 10));
				char low = (char) (0xDC00 | (c & 0x3FF));
				if (count < len)
				{
					cbuf[off + count++] = low;
				}
				else
				{
					pendingLow = low;
				}
			}
			else
			{
				cbuf[off + count++] = (char) c;
			}
		}
		return count;
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
