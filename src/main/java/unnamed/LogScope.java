/*
 * Logging scope; BeaconLogger writes only when it is ALL.
 */
package unnamed;

public enum LogScope {
  ALL, LOCATIONS;
}
