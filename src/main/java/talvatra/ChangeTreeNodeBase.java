package talvatra;

/**
 * A change tree node base.
 */
public abstract class ChangeTreeNodeBase implements TreeNode, RevisionItem {
  /**
   * path and context are required. parent is null for the root; action and previousPath may be
   * null.
   */
  private final ChangeTreeNode parent;
  private final ChangeAction action;
  private final RepositoryPath path;
  private final RepositoryPath previousPath;
  private final long previousRevision;
  private final LogEntry context;

  protected ChangeTreeNodeBase(final ChangeTreeNode parent, final ChangeAction action, final RepositoryPath path,
                               final RepositoryPath previousPath, final long previousRevision, final LogEntry context) {
    if (path == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    }
    this.parent = parent;
    this.action = action;
    this.path = path;
    this.previousPath = previousPath;
    this.previousRevision = previousRevision;
    this.context = context;
  }

  public final ChangeTreeNode getParent() {
    return parent;
  }

  @Override
  public final RepositoryPath getPath() {
    return path;
  }

  @Override
  public final LogEntry getContext() {
    return context;
  }

  @Override
  public final String toString() {
    // Log entry revision, then the path's display string.
    return context.getRevision() + ", " + path.getDisplayString();
  }

  /**
   * The action of the change.
   */
  public final ChangeAction getAction() {
    return action;
  }

  /**
   * Return the previous path of this node or null if there is no previous path.
   */
  public final RepositoryPath getPreviousPath() {
    return previousPath;
  }

  /**
   * Returns the previous revision, not the log entry's revision. Placeholder directories return
   * -1.
   */
  public final long getPreviousRevision() {
    return previousRevision;
  }

  /**
   * Returns the parent node, or null for the root.
   */
  @Override
  public Object getNode() {
    return getParent();
  }
}
