/*
 * Kinds of link, each with its text label.
 */
package unnamed;

public enum LinkType {

    STANDARD("STANDARD"),
    STAIRS("STAIRS"),
    ELEVATOR("ELEVATOR"),
    ESCALATOR("ESCALATOR");

    private final String label;

    LinkType(String label) {
        this.label = label;
    }

    /**
     * Matches case-insensitively, so "stairs" yields STAIRS; an unknown or null label throws
     * IllegalArgumentException.
     */
    public static LinkType fromLabel(String label) {
        for (LinkType lt : values()) {
            if (lt.label.equalsIgnoreCase(label)) return lt;
        }
        throw new IllegalArgumentException();
    }
}
