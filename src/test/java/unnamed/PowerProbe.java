package unnamed;

/**
 * What a power mode writes into the shared config, for tests outside this package: the background
 * modes turn the heading off, FOREGROUND restores it.
 */
public final class PowerProbe {

    public static boolean headingOn() {
        return PositionConfig.getInstance().useHeading;
    }
}
