package unnamed;

/**
 * Nesting level of a JSON stream: its type (0 root, 1 array, 2 object) and the index of the
 * current entry.
 */
public abstract class JsonStreamContext
{
	protected int type;
	protected int index;

	protected JsonStreamContext()
	{
	}

	public final int getCurrentIndex()
	{
		return (index < 0) ? 0 : index;
	}
}
