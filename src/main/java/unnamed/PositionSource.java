package unnamed;

/** Represents a source for position estimates. */
public enum PositionSource {STEP, WIFI, MANUAL}
