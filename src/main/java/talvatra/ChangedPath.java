/*
 * Serializable, and its fields are fixed once built; the copy source may be null, which
 * CacheEntry.select reads as a path created without a source to follow.
 */
package talvatra;

import java.io.Serializable;

/** One path that a revision changed. */
public final class ChangedPath implements Serializable {
  private final RepositoryPath path;
  private final NodeKind kind;
  private final PathAction action;
  private final PathRevision copyFrom;

  public ChangedPath(RepositoryPath path, NodeKind kind, PathAction action, PathRevision copyFrom) {
    this.path = path;
    this.kind = kind;
    this.action = action;
    this.copyFrom = copyFrom;
  }

  public RepositoryPath getPath() {
    return path;
  }

  public NodeKind getKind() {
    return kind;
  }

  public PathAction getAction() {
    return action;
  }

  public PathRevision getCopyFrom() {
    return copyFrom;
  }
}
