/*
 * An unchecked exception that carries only a message and no cause.
 */
package talvatra;

public class LayoutException extends RuntimeException {
  public LayoutException(String message) {
    super(message);
  }
}
