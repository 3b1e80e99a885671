package com.dorvofen.location;

import java.io.IOException;
import java.io.Serializable;

import unnamed.JsonReader;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Stores geographic coordinates including latitude and longitude.
 */
public class GeoCoordinate2D implements Serializable
{
	/**
	 * Latitude
	 */
	protected double latitude;
	/**
	 * Longitude
	 */
	protected double longitude;
	
	/**
	 * The constructor initializes a geographic coordinate including two
	 * values:
	 * @param latitude - latitude of the coordinate
	 * @param longitude - longitude of the coordinate
	 */
	public GeoCoordinate2D(double latitude, double longitude)
	{
		// Values are stored as given; no range check is made on either coordinate.
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * This copies the latitude and longitude of another GeoCoordinate2D into this
	 * GeoCoordinate2D.
	 * @param gc
	 */
	public GeoCoordinate2D(GeoCoordinate2D gc) 
	{
		this.latitude = gc.latitude;
		this.longitude = gc.longitude;
	}
	
	/**
	 * Returns the latitude.
	 */
	public final double getLatitude() 
	{
		return latitude;
	}

	/**
	 * Returns the longitude.
	 */
	public final double getLongitude() 
	{
		return longitude;
	}	
	
	/**
	 * Adds two GeoCoordinates together component-wise.
	 */
	public static GeoCoordinate2D add(GeoCoordinate2D gc1, GeoCoordinate2D gc2) {
		// Plain component-wise sum with no wrapping or clamping, so the result can leave valid
		// ranges. For example, (10, 20) + (1, 2) gives (11, 22). The result is always a
		// GeoCoordinate2D, even for subclass arguments.
		return new GeoCoordinate2D(gc1.latitude + gc2.latitude, gc1.longitude + gc2.longitude);
	}
	
	/**
	 * Reads a GeoCoordinate2D from a JSON object containing the fields "latitude" and "longitude".
	 */
	public static GeoCoordinate2D fromJson(JsonReader json) throws ParseException, IOException 
	{
		// Boxed Doubles stay null until the field is read, so a missing field can be told apart
		// from 0.0.
		Double latitude = null, longitude = null;
		int counter = 0;
		while (json.nextToken() != JsonToken.END_OBJECT) 
		{ 
			// Caps the loop at 1000 fields. Input that never reaches END_OBJECT then fails with
			// ParseException instead of looping forever; the 1001st field throws.
			if (counter++ >= 1000) 
			{
				throw new ParseException("Hit the iteration threshold, parsing failed.");
			}
			String key = json.getCurrentName();
			// Moves from the field name to its value before the value is read or skipped.
			json.nextToken();
			
			if ("latitude".equals(key)) 
			{
				latitude = json.getDoubleValue();
				continue;
			} 
			if ("longitude".equals(key)) 
			{
				longitude = json.getDoubleValue();
				continue;
			} 
			if (json.getCurrentToken() != null) 
			{
				// skip the value of any other field
				json.skipChildren();
			}
		}
		
		// Latitude is checked first, so when both fields are absent the message names latitude.
		if (latitude == null) 
		{
			throw new MissingFieldException("latitude field is missing");
		} 
		if (longitude == null) 
		{
			throw new MissingFieldException("longitude field is missing");
		} 
		return new GeoCoordinate2D(latitude, longitude);
	}
	
	@Override
	public String toString() 
	{
		final StringBuilder sb = new StringBuilder("GeoCoordinate2D");
		sb.append(" [latitude=").append(latitude);
		sb.append(", longitude=").append(longitude);
		sb.append("]"); 
		return sb.toString();
	}
	
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result;
		long temp;
		// Folds the high and low 32 bits of each double's bit pattern. This must use the same bit
		// patterns that equals compares.
		temp = Double.doubleToLongBits(latitude);
		result = prime * 1 + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj) 
		{
			return true;
		}
		
		if (obj == null) 
		{
			return false;
		}
		
		// Requires the exact same class, so a subclass with equal coordinates never equals a
		// GeoCoordinate2D. This keeps equals symmetric.
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		
		GeoCoordinate2D other = (GeoCoordinate2D) obj;
		
		// Bit patterns are compared instead of ==, so NaN equals NaN and 0.0 differs from -0.0,
		// matching hashCode.
		if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) 
		{
			return false;
		}
		
		if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) 
		{
			return false;
		}
		
		return true;
	}
}
