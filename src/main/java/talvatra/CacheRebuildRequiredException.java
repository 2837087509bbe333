/*
 * An unchecked exception saying the log cache must be rebuilt before use.
 */
package talvatra;

public class CacheRebuildRequiredException extends RuntimeException {
  public CacheRebuildRequiredException() {
    super("The log cache has to be rebuilt before it can be used.");
  }

  public CacheRebuildRequiredException(String message) {
    super(message);
  }
}
