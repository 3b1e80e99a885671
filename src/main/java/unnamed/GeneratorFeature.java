package unnamed;

/**
 * Generator features; none is defined.
 */
enum GeneratorFeature
{
	;

	static int collectDefaults()
	{
		return 0;
	}
}
