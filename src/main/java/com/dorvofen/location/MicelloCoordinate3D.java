package com.dorvofen.location;

/**
 * Describes a position in 3-dimensional space.  The latitude, longitude, and levelId together identify
 * an indoor location.
 */
public final class MicelloCoordinate3D extends MicelloCoordinate2D
{
	/**
	 * Level ID, which identifies the floor in the building.
	 */
	private int levelId;
	
	/**
	 * Creates MicelloCoordinate3D object from a MicelloCoordinate2D and a level ID.
	 * 
	 * @param coordinate2D - MicelloCoordinate2D type representing latitude and longitude
	 * @param levelId - identifier of the level
	 */
	public MicelloCoordinate3D(MicelloCoordinate2D coordinate2D, int levelId) 
	{
		// Only latitude and longitude are taken, through the getters; coordinate2D must not be
		// null.
		super(coordinate2D.getLatitude(), coordinate2D.getLongitude());
		this.levelId = levelId;
	}
	
	@Override
	public final String toString() 
	{
		final StringBuilder sb = new StringBuilder("MicelloCoordinate3D");
		sb.append(" [levelId=").append(this.levelId);
		sb.append(", latitude=").append(this.latitude);
		sb.append(", longitude=").append(this.longitude);
		sb.append("]"); 
		return sb.toString();
	}
	
	@Override
	public final int hashCode() 
	{
		final int prime = 31;
		// Starts from the parent hash so equal objects still hash equal once levelId is mixed in.
		int result = super.hashCode();
		result = prime * result + levelId;
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) 
	{
		if (this == obj) 
		{
			return true;
		}
		
		// The parent check already rejects null and any other class, so the cast below cannot
		// fail.
		if (!super.equals(obj)) 
		{
			return false;
		}
		
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		
		MicelloCoordinate3D other = (MicelloCoordinate3D) obj;

		if (levelId != other.levelId) 
		{
			return false;
		}
		
		return true;
	}
}
