package com.dorvofen.location;

/**
 * Coordinate exception.
 */
public final class CoordinateException extends Exception {
	/**
	 * Constructor
	 * @param message - pass the exception message
	 */
	public CoordinateException(String message) {
		// Not a LocationException, so catching LocationException does not catch this.
		super(message);
	}	
}
