package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.JsonGeneratorDelegate;

/**
 * Streaming JSON writer. close() flushes the output and closes the target stream.
 */
public abstract class JsonWriter extends JsonGeneratorDelegate
{
	JsonWriter(JsonGenerator generator)
	{
		super(generator, false);
	}

	/** Writes {@code "name":"value"}. */
	public final void writeField(String name, String value) throws IOException
	{
		writeStringField(name, value);
	}

	/** Writes {@code "name":value}. */
	public final void writeField(String name, int value) throws IOException
	{
		writeNumberField(name, value);
	}

	/** Writes {@code "name":value}. */
	public final void writeField(String name, long value) throws IOException
	{
		writeNumberField(name, value);
	}

	/** Writes {@code "name":value}. */
	public final void writeField(String name, double value) throws IOException
	{
		writeNumberField(name, value);
	}

	/** Writes {@code "name":[}. */
	public final void startArray(String name) throws IOException
	{
		writeArrayFieldStart(name);
	}

	/** Writes {@code ]}. */
	public final void endArray() throws IOException
	{
		writeEndArray();
	}
}
