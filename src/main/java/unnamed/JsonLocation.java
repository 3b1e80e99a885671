/*
 * Marks a position in a JSON source. toString prints the source, or UNKNOWN for none, with line
 * and column but not totalChars. BaseJsonException appends this text.
 */
package unnamed;

/**
 * Position in a JSON source.
 */
public final class JsonLocation
{
	final Object sourceRef;
	final long totalChars;
	final int lineNr;
	final int columnNr;

	public JsonLocation(Object sourceRef, long totalChars, int lineNr, int columnNr)
	{
		this.sourceRef = sourceRef;
		this.totalChars = totalChars;
		this.lineNr = lineNr;
		this.columnNr = columnNr;
	}

	@Override
	public String toString()
	{
		return "[Source: " + (sourceRef == null ? "UNKNOWN" : sourceRef.toString())
				+ "; line: " + lineNr + ", column: " + columnNr + "]";
	}
}
