/*
 * Smoother modes with text labels; fromLabel returns the mode whose label matches ignoring case,
 * so "lambda_filter" gives LAMBDA_FILTER, and throws IllegalArgumentException otherwise.
 */
package unnamed;

public enum FilterMode{
	NONE("NONE"),
	LAMBDA_FILTER("LAMBDA_FILTER");
	
	public static FilterMode[] copyValues() {
		return values().clone();
	}

	final String label;

	FilterMode(final String label) {
		this.label = label;
	}

	public static FilterMode fromLabel(final String label) {
		for (FilterMode item : copyValues()) {
			if (item.label.equalsIgnoreCase(label)) {
				return item;
			}
		}

		throw new IllegalArgumentException();
    } 
}
