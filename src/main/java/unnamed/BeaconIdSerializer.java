package unnamed;

/** Nothing is asked of it: BeaconLogger writes the beacon ID fields itself. */
final class BeaconIdSerializer {
}
