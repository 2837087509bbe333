/*
 * Ties each update mode to the Subversion depth handed to the client.
 */
package talvatra;

import org.apache.subversion.javahl.types.Depth;

/** How deep an update reaches. */
public enum UpdateMode {
  RECURSIVE(Depth.infinity);

  private final Depth depth;

  UpdateMode(Depth depth) {
    this.depth = depth;
  }

  public Depth getDepth() {
    return depth;
  }
}
