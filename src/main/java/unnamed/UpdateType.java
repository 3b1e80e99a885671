package unnamed;

public enum UpdateType {
    /**
     * The name string equals the constant name, so fromName also accepts the output of name().
     */
    HEADING_AND_DISTANCE_DEPENDENT_UPDATE("HEADING_AND_DISTANCE_DEPENDENT_UPDATE"),
    HEADING_DEPENDENT_UPDATE("HEADING_DEPENDENT_UPDATE");

    private final String name;
    /**
     * Each call returns a separate array.
     */
    public static UpdateType[] copyValues() {
        return values().clone();
    }
    private UpdateType(String name) {
        this.name = name;
    }
    /**
     * Returns the enum value whose name matches the string argument, ignoring case.
     *
     * @param text	a String
     * @return		the matching enum value
     * @throws IllegalArgumentException if no enum value matches
     */
    public static UpdateType fromName(String text) {

        // Case-insensitive linear search. A null text matches nothing and ends in the exception.
        for (UpdateType updateType : copyValues()) {
            if (updateType.name.equalsIgnoreCase(text)) {
                return updateType;
            }
        }

        throw new IllegalArgumentException();
    }
}
