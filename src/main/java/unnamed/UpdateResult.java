/*
 * Outcome codes for a filter update: a standard update, several kinds of reinitialization, or a
 * reason nothing changed.
 */
package unnamed;

public enum UpdateResult {
	STANDARD_UPDATE,
	LOCAL_REINIT,
	FLOOR_REINIT,
	FLOOR_CHANGE_DETECTION_REINIT,
	GLOBAL_REINIT,
	NO_UPDATE,
	NO_UPDATE_HEALTHSTATE,
    NO_UPDATE_NAVFILTER,
	NO_USED_WIFI;

	public static UpdateResult[] copyValues() {
		return values().clone();
	}	
}
