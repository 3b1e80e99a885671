package unnamed;

/**
 * onStepCount receives negative counts from DOWN changes and positive counts from UP changes.
 */
public interface HeadingListener {

	// React to observed heading transitions
	public void onStateChanged(HeadingChangeState state);
	
	// React to (possibly) identified steps
	public void onStepCount(int step);
}
