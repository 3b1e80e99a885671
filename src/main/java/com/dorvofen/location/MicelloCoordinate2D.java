package com.dorvofen.location;

/**
 * Stores map coordinates including {@code latitude} and {@code longitude}.
 */
public class MicelloCoordinate2D extends GeoCoordinate2D
{
	/**
	 * Create MicelloCoordinate2D from supplied latitude and longitude.
	 * 
	 * @param latitude coordinate latitude
	 * @param longitude coordinate longitude
	 */
	public MicelloCoordinate2D(double latitude, double longitude)
	{
		super(latitude, longitude);		
	}
	
	/**
	 * Create MicelloCoordinate2D object from supplied GeoCoordinate2D object.
	 * 
	 * @param geoCoordinate GeoCoordinate2D object
	 */
	public MicelloCoordinate2D(GeoCoordinate2D geoCoordinate)
	{
		// Copies only latitude and longitude; the result is a MicelloCoordinate2D whatever the
		// argument's class.
		super(geoCoordinate);
	}	

	/**
	 * Only the label differs. equals and hashCode are inherited, and their class check keeps this
	 * unequal to a GeoCoordinate2D with the same values.
	 */
	@Override
	public String toString() 
	{
		final StringBuilder sb = new StringBuilder("MicelloCoordinate2D");
		sb.append(" [latitude=").append(this.latitude);
		sb.append(", longitude=").append(this.longitude);
		sb.append("]"); 
		return sb.toString();
	}
}
