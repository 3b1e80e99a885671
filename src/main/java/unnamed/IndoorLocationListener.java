package unnamed;

import com.dorvofen.location.LocationListener2;

/**
 * A LocationListener2 that is also told when the map outline has been read, before the map itself
 * is loaded.
 */
public interface IndoorLocationListener extends LocationListener2 {

    void outlineReady();
}
