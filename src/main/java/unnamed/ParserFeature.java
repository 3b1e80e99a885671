/*
 * Parser features as bit flags, one bit per ordinal; collectDefaults ORs every mask, giving 3
 * here.
 */
package unnamed;

/**
 * Parser features; both are on by default.
 */
enum ParserFeature
{
	CANONICALIZE_FIELD_NAMES,
	INTERN_FIELD_NAMES;

	static int collectDefaults()
	{
		int flags = 0;
		for (ParserFeature f : values())
		{
			flags |= f.getMask();
		}
		return flags;
	}

	boolean enabledIn(int flags)
	{
		return (flags & getMask()) != 0;
	}

	private int getMask()
	{
		return 1 << ordinal();
	}
}
