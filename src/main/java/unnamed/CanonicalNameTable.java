/*
 * Wraps a Jackson JsonFactory. childTable configures field-name interning on a copy, so this
 * table's factory keeps its own setting.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonFactory;

/**
 * Canonical field names of parsers reading UTF-8 bytes.
 */
final class CanonicalNameTable
{
	final JsonFactory factory;

	CanonicalNameTable()
	{
		this(new JsonFactory());
	}

	private CanonicalNameTable(JsonFactory factory)
	{
		this.factory = factory;
	}

	CanonicalNameTable childTable(boolean intern)
	{
		JsonFactory f = factory.copy();
		f.configure(JsonFactory.Feature.INTERN_FIELD_NAMES, intern);
		return new CanonicalNameTable(f);
	}
}
