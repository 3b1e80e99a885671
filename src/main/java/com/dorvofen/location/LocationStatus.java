package com.dorvofen.location;

import java.io.Serializable;

/**
 * Only CONFIRMED sets the manager's confirmed latch, which gates location and heading delivery.
 */
public enum LocationStatus implements Serializable
{
	/**
	 * The location is confirmed.
	 */
	CONFIRMED,
	/**
	 * The location is unconfirmed.
	 */
	UNCONFIRMED, 
	/**
	 * No location is available.
	 */
	NO_LOCATION_AVAILABLE;
}
