package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser reading UTF-8 bytes: the bytes already buffered, then the rest of the stream.
 */
final class Utf8StreamParser extends JsonReader
{
	Utf8StreamParser(IOContext ctxt, int features, InputStream in,
			CanonicalNameTable names, byte[] inputBuffer, int start, int end,
			boolean bufferRecyclable) throws IOException
	{
		super(names.factory.createParser(new MergedStream(ctxt, in, inputBuffer, start, end)));
	}
}
