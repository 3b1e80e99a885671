package unnamed;

public enum OnOffState {

	ON("ON"),

	OFF("OFF");

	/**
	 * String representation of the constant.
	 */
	private final String label;

	private OnOffState(final String label) {
		this.label = label;
	}

	/**
	 * Getter of OnOffState given the string representation.
	 *
	 * @param label String label to search.
	 * @return OnOffState represented by the String label given.
	 */
	public static OnOffState fromString(final String label) {
		for (OnOffState type : OnOffState.values()) {
			if (type.label.equalsIgnoreCase(label)) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
