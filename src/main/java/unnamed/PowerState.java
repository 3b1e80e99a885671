package unnamed;

public enum PowerState {

	ON("ON"),

	OFF("OFF");

	/**
	 * String representation of the constant.
	 */
	private final String label;

	private PowerState(final String label) {
		this.label = label;
	}

	/**
	 * Getter of PowerState given the string representation.
	 *
	 * @param label String label to search.
	 * @return PowerState represented by the String label given.
	 */
	public static PowerState fromString(final String label) {
		for (PowerState type : PowerState.values()) {
			if (type.label.equalsIgnoreCase(label)) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
