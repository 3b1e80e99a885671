package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.util.JsonParserDelegate;

/**
 * Streaming JSON reader. The reading calls (nextToken, getCurrentName, getCurrentToken,
 * skipChildren, getText, the value getters and close) are those of the parser it wraps.
 */
public abstract class JsonReader extends JsonParserDelegate
{
	JsonReader(JsonParser parser)
	{
		super(parser);
	}
}
