package com.dorvofen.location;

/**
 * One location of a mock location script (filled by Gson, so the field names are the JSON keys).
 * Latitude and longitude are kept as text. An update interval of 0 means the script's default.
 */
public class LocationSample {

    private String latitude;
    private String longitude;
    private float horizontalAccuracy;
    private float updateInterval;
    private long floorID;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    /**
     * Seconds until the next location.
     */
    public float getUpdateInterval() {
        return updateInterval;
    }

    public long getFloorID() {
        return floorID;
    }
}
