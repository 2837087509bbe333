/*
 * Holds one shared Logger named "talvatra", created at class initialization.
 */
package talvatra;

public final class Loggers {
  public static final Logger log = LoggerFactory.getLogger("talvatra");
}
