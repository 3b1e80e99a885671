package com.dorvofen.location;

/**
 * This exception is thrown when JSON being parsed does not contain a value for a required field.
 */
public final class MissingFieldException extends ParseException {
	/**
	 * Constructor
	 * @param message - pass the exception message
	 */
	public MissingFieldException(String message) {
		// Thrown by fromJson for an absent field; catching ParseException also catches this.
		super(message);
	}	
}
