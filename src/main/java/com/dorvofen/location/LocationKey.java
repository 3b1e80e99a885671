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
		 // Equal to another key wrapping the same string; value must not be null.
		 return (code instanceof LocationKey) && this.value.equals(((LocationKey) code).value);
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
