package unnamed;

/** A beacon ID, a beacon or a container of beacons, as the beacon builders build them. */
public interface BeaconIdentifier {
}
