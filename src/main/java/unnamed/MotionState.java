package unnamed;

/** Describes the current motion state. */
public enum MotionState {
    STANDING,
    WALKING,
    RUNNING,
    UNKNOWN;

    /**
     * Returns a copy of the constants in declaration order.
     */
    public static MotionState[] copyValues() { return values().clone(); }
}
