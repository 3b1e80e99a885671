/*
 * Pairs an optional beacon ID with the floor position of one beacon, and bases equality and
 * hashing on both values, so two entries match only when ID and position both match, with two null
 * IDs counting as equal.
 */
package unnamed;

public final class BeaconInfo implements BeaconIdentifier {
	
	/**
	 * Package-private so BeaconContainer can key on it; null means the beacon has no ID.
	 */
	final BeaconId beaconId;
	private FloorPoint position;
    
    /**
     * Constructs an object that contains the beacon ID and the location of the beacon.
     * @param beaconId
     * @param position
     */
    public BeaconInfo(BeaconId beaconId, FloorPoint position) {
        this.beaconId = beaconId;
        this.position = position;
    }

    @Override
    public String toString() {
        return "BeaconInfo [beaconId=" + beaconId
                + ", position=" + position
                + "]";
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field adds 0 to the hash, in line with equals treating two nulls as equal.
		result = prime * result + ((beaconId == null) ? 0 : beaconId.hashCode());
		result = prime * result + ((position == null) ? 0 : position.hashCode());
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
		BeaconInfo other = (BeaconInfo) obj;
		if (beaconId == null) {
			if (other.beaconId != null)
				return false;
		} else if (!beaconId.equals(other.beaconId))
			return false;
		if (position == null) {
			if (other.position != null)
				return false;
		} else if (!position.equals(other.position))
			return false;
		return true;
	}
   
}
