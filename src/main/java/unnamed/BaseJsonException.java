package unnamed;

import java.io.IOException;

/**
 * Base of JSON processing errors, with the location they refer to if known.
 */
public class BaseJsonException extends IOException
{
	protected BaseJsonException(String message, JsonLocation location)
	{
		super(location == null ? message : message + " at " + location);
	}
}
