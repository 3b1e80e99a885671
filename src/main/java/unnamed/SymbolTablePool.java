/*
 * Holds the Jackson JsonFactory from which character-reading parsers are created; fork derives a
 * pool with both field-name features set.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonFactory;

/**
 * Field-name handling of parsers reading characters.
 */
final class SymbolTablePool
{
	final JsonFactory factory;

	private SymbolTablePool(JsonFactory factory)
	{
		this.factory = factory;
	}

	static SymbolTablePool create()
	{
		return new SymbolTablePool(new JsonFactory());
	}

	SymbolTablePool fork(boolean canonicalize, boolean intern)
	{
		// Copying first leaves this pool's factory settings untouched.
		JsonFactory f = factory.copy();
		f.configure(JsonFactory.Feature.CANONICALIZE_FIELD_NAMES, canonicalize);
		f.configure(JsonFactory.Feature.INTERN_FIELD_NAMES, intern);
		return new SymbolTablePool(f);
	}
}
