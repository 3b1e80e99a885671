package unnamed;

/**
 * Encodings of JSON content, with their Java charset names.
 */
public enum CharsetName
{
	UTF8("UTF-8", false),
	UTF16_BE("UTF-16BE", true),
	UTF16_LE("UTF-16LE", false),
	UTF32_BE("UTF-32BE", true),
	UTF32_LE("UTF-32LE", false);

	final String javaName;
	final boolean bigEndian;

	CharsetName(String javaName, boolean bigEndian)
	{
		this.javaName = javaName;
		this.bigEndian = bigEndian;
	}
}
