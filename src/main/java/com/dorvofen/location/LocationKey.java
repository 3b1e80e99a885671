package com.dorvofen.location;

/**
 * Wraps a string code.
 */

public final class LocationKey 
{

	 public String value;
	 
	 public LocationKey( String value )
	 {
		 this.value = value;
	 }

	 @Override
	 public final boolean equals(Object code) {
		 // Compares the wrapped string against the argument itself; value must not be null.
		 return this.value.equals(code);
	 }
	 
	 @Override
	 public final int hashCode() {
		 // Same hash as the wrapped string.
		 return this.value.hashCode();
	 }
	 
	 @Override
	 public final String toString()
	 {
		 return this.value;
	 }
}
