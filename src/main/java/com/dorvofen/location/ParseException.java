package com.dorvofen.location;

/**
 * Parse exception.
 */
public class ParseException extends LocationException {
	/**
	 * Constructor
	 * @param message
	 */
	public ParseException(String message) {
		// Thrown by fromJson when the field cap is hit; MissingFieldException extends it.
		super(message);
	}	
}
