/*
 * Unchecked exception, optionally with a message; carries no other state.
 */
package talvatra;

public class StopLogException extends RuntimeException {
  public StopLogException() {
  }

  public StopLogException(String message) {
    super(message);
  }
}
