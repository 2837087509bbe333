/*
 * Creates a new wrapper on each call; both methods behave identically.
 */
package talvatra;

public final class LoggerFactory {
  public static Logger getLogger(String name) {
    return new Logger(name);
  }

  public static Logger getApplicationLogger(String name) {
    return getLogger(name);
  }
}
