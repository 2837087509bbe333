/*
 * An unchecked exception, built with or without a message, never with a cause.
 */
package talvatra;

public class LayoutStateException extends RuntimeException {
  public LayoutStateException() {
  }

  public LayoutStateException(String message) {
    super(message);
  }
}
