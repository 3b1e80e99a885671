package unnamed;

/**
 * The PathType defines the type of a network path or its legs in a route.
 * 
 * 
 */
public enum PathType {

	/**
	 * This defines a base route.
	 */
	BASE("BASE"),

	/**
	 * This defines a radio route.
	 */
	RADIO("RADIO"),

	/**
	 * This defines a subpath.
	 */
	SUBPATH("SUBPATH"),

	/**
	 * This defines an undefined status.
	 */
	UNDEFINED("UNDEFINED");

	final String label;
	
	/**
	 * Callers get their own array and cannot change the order seen by other callers.
	 */
	public static PathType[] copyValues() {
		return values().clone();
	}

	private PathType(String label) {
		this.label = label;
	}

	/**
	 * Finds path type enum corresponding to (case-insensitive) label.
	 * 
	 * @param label
	 * @exception IllegalArgumentException
	 *                Unknown label
	 * @return
	 */
	public static PathType fromLabel(String label) {
		// Case-insensitive, so "subpath" gives SUBPATH; null or an unknown label throws
		// IllegalArgumentException.
		for (PathType type : PathType.copyValues()) {
			if (type.label.equalsIgnoreCase(label)) {
				return type;
			}
		}
		throw new IllegalArgumentException();
	}
}
