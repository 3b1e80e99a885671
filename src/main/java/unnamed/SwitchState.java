package unnamed;

public enum SwitchState {

	ON("ON"),

	OFF("OFF");

	/**
	 * String representation of the constant.
	 */
	private final String label;

	private SwitchState(final String label) {
		this.label = label;
	}

	/**
	 * Getter of SwitchState given the string representation.
	 *
	 * @param label String label to search.
	 * @return SwitchState represented by the String label given.
	 */
	public static SwitchState fromString(final String label) {
		for (SwitchState type : SwitchState.values()) {
			if (type.label.equalsIgnoreCase(label)) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
