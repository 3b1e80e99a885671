package unnamed;

public enum PowerMode {

	FOREGROUND,
	BACKGROUND_HIGH,
	BACKGROUND_LOW,
	BACKGROUND_SLEEP;

	public static PowerMode[] copyValues() {
		return values().clone();
	}

	/**
	 * Only picks a background stage and never returns FOREGROUND. HIGH holds while both deltas
	 * stay under the high limits. Otherwise LOW holds under the low limits, and anything else is
	 * SLEEP.
	 */
	public static PowerMode currentMode(long startTime, long lastChange) {

		// Grab the positioning service configuration
		PositionConfig config = PositionConfig.getInstance();

		// Get the max network limit and the max background limit.
		long highNetLimit = (long) (1000L * config.highMaxNetworkLimitInSec);
		long highBackLimit = (long) (1000L * config.highMaxBackgroundLimitInSec);
		long lowNetLimit = (long) (1000L * config.lowMaxNetworkLimitInSec);
		long lowBackLimit = (long) (1000L * config.lowMaxBackgroundLimitInSec);

		// Get the current time for later uses.
		long now = System.currentTimeMillis();

		// Get the time since the start time
		long serviceDelta = now - startTime;

		// Get the time since the last change
		long stateDelta = now - lastChange;

		// Depending on the various settings, return the appropriate state.
		if ((serviceDelta < highNetLimit) && (stateDelta < highBackLimit)){
			// Both tests must pass. With a high network limit of 60 s, a service age of 90 s falls
			// through to the LOW test even if the state is new.
			return BACKGROUND_HIGH;
		}
		else if ((serviceDelta < lowNetLimit) && (stateDelta < lowBackLimit)){
			return BACKGROUND_LOW;
		}
		else {
			return BACKGROUND_SLEEP;
		}
	}
}
