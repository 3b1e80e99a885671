/*
 * Exception that carries only a message; the superclass gets null as its second argument.
 */
package unnamed;

public final class JsonException extends BaseJsonException
{
	public JsonException(String message)
	{
		super(message, null);
	}
}
