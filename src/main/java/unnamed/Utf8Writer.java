/*
 * OutputStreamWriter fixed to UTF-8 over the given stream; the standard writer does all the
 * encoding.
 */
package unnamed;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writer encoding characters as UTF-8.
 */
final class Utf8Writer extends OutputStreamWriter
{
	Utf8Writer(IOContext ctxt, OutputStream out)
	{
		super(out, StandardCharsets.UTF_8);
	}
}
