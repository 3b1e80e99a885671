package com.dorvofen.location;

import java.io.Serializable;

/**
 * Describes a position in 3-dimensional space. The floorNr identifies on which floor the geographic
 * coordinate is.
 */
public final class SLCoordinate3D extends SLCoordinate2D implements Serializable
{
	/**
	 * The floor identifier, which identifies the floor on the building.
	 */
	public FloorMapInfo floorNr;
	
	/**
	 * This creates a new SLCoordinate3D object by directly initializing each of the instance variables
	 * in the object to the values passed in.
	 * 
	 * @param latitude - Latitude in degress
	 * @param longitude - Longitude in degrees
	 * @param floorNr - the floor of the coordinate
	 */
	public SLCoordinate3D(double latitude, double longitude, FloorMapInfo floorNr) 
	{
		super(latitude, longitude);
		// floorNr is stored as given and is public. toString, hashCode and equals all dereference
		// it, so they need it non-null.
		this.floorNr = floorNr;
	}
	
	/**
	 * Creates a SLCoordinate3D object from a GeoCoordinate2D and floor map information.
	 * 
	 * @param coordinate2D
	 * @param floorNr
	 */
	public SLCoordinate3D(GeoCoordinate2D coordinate2D, FloorMapInfo floorNr) {
		// Only latitude and longitude come from coordinate2D; floorNr always comes from the
		// argument.
		this(coordinate2D.latitude, coordinate2D.longitude, floorNr);
	}
	
	/**
	 * This creates a new SLCoordinate3D object with the latitude, longitude and floor of
	 * another SLCoordinate3D.
	 * 
	 * @param coordinate - the coordinate to copy
	 */
	public SLCoordinate3D(SLCoordinate3D coordinate) 
	{
		// The copy shares the same FloorMapInfo instance, so changes to it show in both objects.
		this(coordinate.latitude, coordinate.longitude, coordinate.floorNr);
	}
	
	/**
	 * Converts the object to SLCoordinate2D object
	 * 
	 * @return new SLCoordinate2D based on this object's latitude and longitude
	 */
	public final SLCoordinate2D toSlCoordinate2D() 
	{
		// Drops the floor. The result is never equal to this object, because the classes differ.
		return new SLCoordinate2D(latitude, longitude);
	}	
	
	@Override
	public final String toString() 
	{
		final StringBuilder sb = new StringBuilder("SLCoordinate3D:");
		sb.append(" latitude = ").append(this.latitude);
		sb.append(", longitude = ").append(this.longitude);
		sb.append(", floorNr = ").append(this.floorNr.floorNumber);
		return sb.toString();
	}
	
	@Override
	public final int hashCode() 
	{
		final int prime = 31;
		int result = super.hashCode();
		// Unboxes floorNr.floorNumber, so the number must not be null.
		result = prime * result + floorNr.floorNumber.intValue();
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) 
	{
		if (this == obj) 
		{
			return true;
		}
		
		if (!super.equals(obj)) 
		{
			return false;
		}
		
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		
		SLCoordinate3D other = (SLCoordinate3D) obj;
		
		// Floors are compared with FloorMapInfo.equals, not by reference.
		if (!floorNr.equals(other.floorNr)) 
		{
			return false;
		}
		
		return true;
	}
}
