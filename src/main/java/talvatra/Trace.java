/*
 * Passes an informational message straight to the shared Loggers.log logger.
 */
package talvatra;

public final class Trace {
  public static void info(String message) {
    Loggers.log.info(message);
  }
}
