/*
 * Defines three update modes, each labelled with its own constant name. fromName matches a label
 * ignoring case, for example "time_update_only" gives TIME_UPDATE_ONLY.
 */
package unnamed;

public enum UpdateMode {
	TIME_UPDATE_ONLY("TIME_UPDATE_ONLY"), MEASUREMENT_UPDATE_ONLY(
			"MEASUREMENT_UPDATE_ONLY"), TIME_AND_MEASUREMENT_UPDATE(
			"TIME_AND_MEASUREMENT_UPDATE");
	private final String label;

	private UpdateMode(final String label) {
		this.label = label;
	}

	/**
	 * Any other text, including null (equalsIgnoreCase returns false for it), falls through to
	 * IllegalArgumentException.
	 */
	public static UpdateMode fromName(final String name) {
		for (final UpdateMode type : values()) {
			if (type.label.equalsIgnoreCase(name)) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
