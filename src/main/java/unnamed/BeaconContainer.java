/*
 * Holds the beacons parsed by BeaconContainerBuilder, keeping those with an ID in a map keyed by
 * that ID and those without one in a separate list. The package-private constructor rejects
 * repeated IDs, and equality and hashing compare both collections.
 */
package unnamed;

import com.dorvofen.location.LocationException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BeaconContainer implements BeaconIdentifier {
	
	/**
	 * LinkedHashMap keeps insertion order, so toString lists ID beacons in the order of the source
	 * list.
	 */
	private Map<BeaconId, BeaconInfo> beaconsById = new LinkedHashMap<BeaconId, BeaconInfo>();
	private List<BeaconInfo> beaconsWithoutId = new ArrayList<BeaconInfo>();

	   
    
    /**
     * Constructs a container of {@link BeaconInfo} objects.
     */
    public BeaconContainer() {
        // Default constructor.
    }

    /**
     * Constructs a container from the given list of {@link BeaconInfo} objects.
     * @param beaconList - the list of {@link BeaconInfo} objects.
     * @throws LocationException if two beacons have the same beacon ID
     */
    BeaconContainer(List<BeaconInfo> beaconList) throws LocationException {
    	BeaconId beaconId;
    	for(BeaconInfo beaconInfo : beaconList) {
    		beaconId = beaconInfo.beaconId;
    		// Beacons without an ID are never checked for duplicates, so identical entries without
    		// IDs are all kept.
    		if(beaconId==null) {
    			this.beaconsWithoutId.add(beaconInfo);
    		}else if(this.beaconsById.containsKey(beaconId)) {
    			// Construction stops at the first repeated ID, so the caller gets the exception
    			// and no container.
    			throw new LocationException("Cannot add beacon since beaconId already exist.");
    		}else {
    			this.beaconsById.put(beaconId, beaconInfo);        			
    		}
		}    	
    }
    
    @Override
    public String toString() {
        return "BeaconContainer [beaconsWithBeaconId=" + beaconsById + ", beaconsWithoutBeaconId=" + beaconsWithoutId + "]";
    }
    
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((beaconsById == null) ? 0 : beaconsById.hashCode());
		result = prime * result + ((beaconsWithoutId == null) ? 0 : beaconsWithoutId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BeaconContainer other = (BeaconContainer) obj;
		// Both collections are compared by content; the map comparison ignores order while the
		// list comparison depends on it.
		if (beaconsById == null) {
			if (other.beaconsById != null)
				return false;
		} else if (!beaconsById.equals(other.beaconsById))
			return false;
		if (beaconsWithoutId == null) {
			if (other.beaconsWithoutId != null)
				return false;
		} else if (!beaconsWithoutId.equals(other.beaconsWithoutId))
			return false;
		return true;
	}
	

}
