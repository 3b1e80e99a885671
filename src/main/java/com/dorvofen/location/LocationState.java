/*
 * Serializable record of one location, its uncertainty radius and its status;
 * LocationManager.startMockupLocation takes lists of these and hands them to MockupPlayer.
 */
package com.dorvofen.location;

import java.io.Serializable;

public class LocationState implements Serializable {
	
	private SLCoordinate3D location;
	private double uncertaintyRadius;
	private LocationStatus status;
	
	/**
	 * Leaves location and status null and the radius at 0.0.
	 */
	public LocationState() {
		super();
	}

	public LocationState(SLCoordinate3D location, double uncertaintyRadius,
			LocationStatus status) {
		super();
		this.location = location;
		this.uncertaintyRadius = uncertaintyRadius;
		this.status = status;
	}

	public final SLCoordinate3D getLocation() {
		return location;
	}

	public final double getUncertaintyRadius() {
		return uncertaintyRadius;
	}

	public final LocationStatus getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "SLLocationState [location=" + location + ", uncertaintyRadius=" + uncertaintyRadius + ", status="
				+ status + "]";
	}
}
