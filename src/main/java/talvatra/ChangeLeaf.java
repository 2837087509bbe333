/*
 * A file entry in the change tree. It keeps its path relative to the tree root and passes the
 * parent, action, repository path, copy source and log entry on to ChangeTreeNodeBase. Instances
 * are made only through create, which rejects a null entry or path before the private constructor
 * runs.
 */
package talvatra;

/**
 * A change leaf in the change tree.
 */
public final class ChangeLeaf extends ChangeTreeNodeBase implements LeafNode {
  private final RelativePath entry;

  public static ChangeLeaf create(final ChangeTreeNode parent, final RelativePath entry, final ChangeAction action,
                                  final RepositoryPath path, final RepositoryPath previousPath, final long previousRevision,
                                  final LogEntry context) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    
    if (path == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    
    return new ChangeLeaf(parent, action, path, entry, previousPath, previousRevision, context);
  }

  private ChangeLeaf(final ChangeTreeNode parent, final ChangeAction action, final RepositoryPath path, final RelativePath entry,
                     final RepositoryPath previousPath, final long previousRevision, final LogEntry context) {
    super(parent, action, path, previousPath, previousRevision, context);
    this.entry = entry;
  }

  @Override
  public String getName() {
    // The displayed name comes from the relative path. A null name becomes an
    // IllegalStateException instead of being returned to the caller.
    String result =  entry.getName();

    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return result;
    }
  }
}
