package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Parser reading characters that a Reader has already decoded.
 */
final class ReaderBasedParser extends JsonReader
{
	ReaderBasedParser(IOContext ctxt, int features, Reader reader,
			SymbolTablePool symbols) throws IOException
	{
		super(symbols.factory.createParser(reader));
	}
}
