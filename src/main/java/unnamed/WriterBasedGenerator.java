package unnamed;

import java.io.IOException;
import java.io.Writer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.ObjectCodec;

/**
 * Generator writing characters to a Writer that does the encoding.
 */
final class WriterBasedGenerator extends JsonWriter
{
	private static final JsonFactory FACTORY = new JsonFactory();

	WriterBasedGenerator(IOContext ctxt, int features, ObjectCodec codec, Writer writer)
	{
		super(open(writer));
	}

	private static JsonGenerator open(Writer writer)
	{
		try
		{
			return FACTORY.createGenerator(writer);
		}
		catch (IOException e)
		{
			// Creating the generator writes nothing, so this is not expected.
			throw new IllegalStateException(e);
		}
	}
}
