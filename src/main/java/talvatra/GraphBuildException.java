/*
 * Unchecked; GraphCollector throws it when the log never reached the origin.
 */
package talvatra;

public class GraphBuildException extends RuntimeException {
  public GraphBuildException() {
  }

  public GraphBuildException(String message) {
    super(message);
  }
}
