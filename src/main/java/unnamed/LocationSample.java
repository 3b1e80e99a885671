/*
 * One stored position fix, as kept by the location buffer and serialized by the nav-state upload:
 * coordinates and floor copied out of the coordinate, plus uncertainty, heading and the steps
 * counted since the previous stored sample.
 */
package unnamed;

import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.FloorMapInfo;

public final class LocationSample {
	long time;
	double latitude;
	double longitude;
	FloorMapInfo floor;
	double uncertaintyRadius;
	double heading;
	int steps;
	
	public LocationSample(long time, SLCoordinate3D coord, double uncertainty, double heading, int steps) {
		this.time = time;
		this.latitude = coord.getLatitude();
		this.longitude = coord.getLongitude();
		this.floor = coord.floorNr;
		this.uncertaintyRadius = uncertainty;
		this.heading = heading;
		this.steps = steps;
	}
	
	public final String toString()
	{
		return ("dataTime: "+this.time+", lat: "+this.latitude+", lon: "+this.longitude+", floorNr: "+this.floor+
				", uncertaintyRadius: "+this.uncertaintyRadius+", heading: "+this.heading+", steps: "+this.steps);
	}
}
