package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.ObjectCodec;

/**
 * Generator writing UTF-8 bytes straight to the stream.
 */
final class Utf8Generator extends JsonWriter
{
	private static final JsonFactory FACTORY = new JsonFactory();

	Utf8Generator(IOContext ctxt, int features, ObjectCodec codec, OutputStream out)
	{
		super(open(out));
	}

	private static JsonGenerator open(OutputStream out)
	{
		try
		{
			return FACTORY.createGenerator(out, JsonEncoding.UTF8);
		}
		catch (IOException e)
		{
			// Creating the generator writes nothing, so this is not expected.
			throw new IllegalStateException(e);
		}
	}
}
