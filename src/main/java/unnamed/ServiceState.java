package unnamed;

/** Lifecycle state of the beacon logger.
 *
 */
public enum ServiceState {
  /**
   * BeaconLogger writes only while RUNNING; NOT_STARTED is its initial state.
   */
  NOT_STARTED, RUNNING, PAUSED;
}
