package com.dorvofen.location;

import java.util.ArrayList;

/**
 * A mock location script, read from JSON by Gson: the default update interval in seconds and the
 * locations to play in order.
 */
public class MockLocationScript {

    private float updateInterval;
    private ArrayList<LocationSample> locations;

    public float getUpdateInterval() {
        return updateInterval;
    }

    public ArrayList<LocationSample> getLocations() {
        return locations;
    }
}
