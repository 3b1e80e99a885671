/*
 * States that MockupPlayer moves between; the TO_BE_STARTED values record a start asked for while
 * still loading.
 */
package unnamed;

public enum NavigationState {
    LOADING,
    LOADING_NAVIGATION_TO_BE_STARTED,
    LOADING_MOCKUP_TO_BE_STARTED,
    IDLE,
    NAVIGATION_STARTED,
    MOCKUP_STARTED;

    /**
     * True only for MOCKUP_STARTED and NAVIGATION_STARTED, which is why start returns either of
     * them unchanged.
     */
    public final boolean isNavigating() {
        if (equals(MOCKUP_STARTED) || equals(NAVIGATION_STARTED)) {
            return true;
        }
        return false;
    }

    // True for every state that is not one of the LOADING states.
    public final boolean isLoaded() {
        boolean loading = equals(LOADING) || equals(LOADING_NAVIGATION_TO_BE_STARTED) || equals(LOADING_MOCKUP_TO_BE_STARTED);
        if (!loading) {
            return true;
        }
        return false;
    }
}
