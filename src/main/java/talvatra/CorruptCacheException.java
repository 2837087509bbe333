/*
 * Unchecked exception with a message only, so callers need not declare it.
 */
package talvatra;

public class CorruptCacheException extends RuntimeException {
  public CorruptCacheException(String message) {
    super(message);
  }
}
