package com.dorvofen.location;

/**
 * Describes types of motion.
 */
public enum MotionType {
	/**
	 * Unknown motion type.
	 */
	UNKNOWN, 
	/**
	 * Pedestrian is standing.
	 */
	STANDING, 
	/**
	 * Pedestrian is walking.
	 */
	WALKING, 
	/**
	 * Pedestrian is running.
	 */
	RUNNING, 
	/**
	 * Pedestrian is taking the stairs.
	 */
	STAIR, 
	/**
	 * Pedestrian is taking the escalator.
	 */
	ESCALATOR, 
	/**
	 * Pedestrian is taking the elevator.
	 */
	ELEVATOR;
	
	/** 
	 * Returns a copy of the values array.
	 */
	public static MotionType[] copyValues()
	{
		// Callers get their own array and may change it without affecting other callers.
		return MotionType.values().clone();
	}
}
