/*
 * Phases of a state machine that moves from settling through ongoing to detected changes.
 */
package unnamed;

public enum HeadingChangeState {
	TRANSIENT_PHASE,
	UNCHANGED,
	DOWN_CHANGE_IN_PROGRESS,
	UP_CHANGE_IN_PROGRESS,
	DOWN_CHANGE_DETECTED,
	UP_CHANGE_DETECTED;
	
	public static HeadingChangeState[] copyValues() {
		
		return values().clone();
	}

}
