/*
 * Forwards to the java.util.logging logger of the same name. trace maps to FINEST, debug to FINE,
 * info to INFO, and warn to WARNING with the throwable attached. The enabled checks test FINE and
 * FINEST.
 */
package talvatra;

import java.util.logging.Level;

/** A thin wrapper over java.util.logging. */
public final class Logger {
  private final java.util.logging.Logger logger;

  Logger(String name) {
    logger = java.util.logging.Logger.getLogger(name);
  }

  public boolean isDebugEnabled() {
    return logger.isLoggable(Level.FINE);
  }

  public boolean isTraceEnabled() {
    return logger.isLoggable(Level.FINEST);
  }

  public void trace(String message) {
    logger.finest(message);
  }

  public void debug(String message) {
    logger.fine(message);
  }

  public void info(String message) {
    logger.info(message);
  }

  public void warn(String message, Throwable throwable) {
    logger.log(Level.WARNING, message, throwable);
  }
}
