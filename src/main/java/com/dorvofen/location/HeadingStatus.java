package com.dorvofen.location;

/**
 * Defines heading status.
 */
public enum HeadingStatus
{
	/**
	 * Predicted heading.
	 */
	PREDICTED,
	/**
	 * Confirmed heading.
	 */
	CONFIRMED,
	/**
	 * Unconfirmed heading.
	 */
	UNCONFIRMED;

	/** 
	 * Returns a copy of the values array.
	 */
	public static HeadingStatus[] copyValues()
	{
		// values() already returns a new array; the clone is a second copy.
		return HeadingStatus.values().clone();
	}
}
