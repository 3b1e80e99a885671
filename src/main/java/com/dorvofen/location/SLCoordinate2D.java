package com.dorvofen.location;

import java.io.IOException;
import java.io.Serializable;

import unnamed.JsonReader;

/**
 * Stores geographic coordinates including latitude and longitude.
 */
public class SLCoordinate2D extends GeoCoordinate2D implements Serializable
{
	/**
	 * The constructor initializes a geographic coordinate including two
	 * values:
	 * @param latitude - latitude of the coordinate
	 * @param longitude - longitude of the coordinate
	 */
	public SLCoordinate2D(double latitude, double longitude)
	{
		super(latitude, longitude);		
	}
	
	/**
	 * Private, so a plain GeoCoordinate2D becomes an SLCoordinate2D only through fromJsonSl.
	 */
	private SLCoordinate2D(GeoCoordinate2D gc)
	{
		super(gc);
	}
	
	/**
	 * Reads a SLCoordinate2D from a JSON object containing the fields "latitude" and "longitude".
	 */
	public static SLCoordinate2D fromJsonSl(JsonReader json) throws ParseException, IOException {
		// Parses into the base type and then copies it. Missing fields and the 1000-field cap
		// surface from GeoCoordinate2D.fromJson.
		return new SLCoordinate2D(GeoCoordinate2D.fromJson(json));
	}

	@Override
	public String toString() 
	{
		// Unlike the other coordinate classes, no brackets and spaces around "=".
		final StringBuilder sb = new StringBuilder("SLCoordinate2D:");
		sb.append(" latitude = ").append(this.latitude);
		sb.append(", longitude = ").append(this.longitude);
		return sb.toString();
	}
}
