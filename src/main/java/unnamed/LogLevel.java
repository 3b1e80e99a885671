package unnamed;

/**
 * Log levels.
 */
public enum LogLevel {

  /**
   * Declared from most to least verbose, ending with QUIET.
   */
  DEBUG,

  INFO,

  WARNING,

  ERROR,

  /**
   * Don't log anything.
   */
  QUIET;

}
