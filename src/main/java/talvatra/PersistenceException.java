/*
 * A checked failure to read or write persisted XML, built with a message and its cause.
 */
package talvatra;

public class PersistenceException extends Exception {
  public PersistenceException(String message, Throwable cause) {
    super(message, cause);
  }
}
