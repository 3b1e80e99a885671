package com.dorvofen.location;

/**
 * Location exception.
 */
public class LocationException extends Exception {
	/**
	 * Constructor
	 * @param message - pass the exception message
	 */
	public LocationException(String message) {
		// Checked base of ParseException and MissingFieldException; one catch covers all three.
		super(message);
	}	
}
