package com.dorvofen.location;

/**
 * Callbacks arrive through the manager's handler, except the replay in registerListener. Location
 * and heading arrive only after the first confirmed location, and heading is in degrees.
 */
public interface LocationListener2 {
	
	/**
	 * Called when a new location is available. This method is called after startMockupLocation or startNavigation has been called.
	 * 
	 * @param location - provides more information about the current location
	 * @param uncertaintyRadius - Indicates how good the estimate is.
	 * @param status - Indicates whether the reported value was confirmed
	 */
	void didUpdateLocation(SLCoordinate3D location, double uncertaintyRadius, LocationStatus status);
	
	/**
	 * This method is called when the direction changes.
	 * 
	 * @param deg - heading in degrees
	 * @param status - Indicates whether the reported value was confirmed
	 */
	void didUpdateHeading(double deg, HeadingStatus status);

	/**
	 * Called when a new motion type is available.
	 * 
	 * @param motionType
	 */
	void didUpdateMotionType(MotionType motionType);
	
	/**
	 * Called when the loading of the building is finished.
	 */
	void didFinishLoadingManager();

	/**
	 * Called when there is an error while loading the building.
	 * 
	 * @param message - A short description of the error
	 */
	void errorWhileLoadingManager(java.lang.String message);

	/**
	 * Called when the user has not enabled their wifi.
	 */
	void errorWifiNotEnabled();

	/**
	 * Called when the user has no bluetooth enabled.
	 */
	void errorBleNotEnabled();
	

}
