package unnamed;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the first bytes of an input while its encoding is detected.
 */
final class InputBootstrapper
{
	final IOContext ioContext;
	final InputStream input;
	final byte[] buffer;
	int inputPtr;
	int inputEnd;
	int bytesPerChar;
	boolean bigEndian = true;

	InputBootstrapper(IOContext ctxt, InputStream in)
	{
		ioContext = ctxt;
		input = in;
		buffer = ctxt.allocReadIOBuffer();
		inputPtr = 0;
		inputEnd = 0;
	}

	/**
	 * Reads until at least {@code minimum} bytes are buffered; false if the input ends first.
	 */
	boolean ensureLoaded(int minimum) throws IOException
	{
		int gotten = inputEnd - inputPtr;
		while (gotten < minimum)
		{
			int count = (input == null) ? -1 : input.read(buffer, inputEnd, buffer.length - inputEnd);
			if (count < 1)
			{
				return false;
			}
			inputEnd += count;
			gotten += count;
		}
		return true;
	}

	/**
	 * A zero high byte in the first char means UTF-16 BE, a zero low byte UTF-16 LE.
	 */
	boolean checkUtf16(int i16)
	{
		if ((i16 & 0xFF00) == 0)
		{
			bigEndian = true;
		}
		else if ((i16 & 0x00FF) == 0)
		{
			bigEndian = false;
		}
		else
		{
			return false;
		}
		bytesPerChar = 2;
		return true;
	}

	static void reportUnsupportedUcs4(String type) throws IOException
	{
		throw new CharConversionException("Unsupported UCS-4 endianness (" + type + ") detected");
	}
}
