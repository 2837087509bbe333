/*
 * A directory node of the change tree. It holds two separate lists: child directory nodes and file
 * leaves. The builder fills them through addChild and addEntry, then calls sortRecursively once on
 * the root. Readers get unmodifiable views of the live lists. There are three factories: one for
 * the root with no parent, one for a changed directory named after its relative path, and one for
 * an unchanged directory, which carries no action, no previous path and a previous revision of -1.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A non-leaf node in the change tree.
 */
public final class ChangeTreeNode extends ChangeTreeNodeBase implements DirectoryNode {
  private final String name;

  public static ChangeTreeNode create(final ChangeAction action, final String name, final RepositoryPath path, final RepositoryPath previousPath,
                                      final long previousRevision, final LogEntry context) {
    return new ChangeTreeNode(null, name, action, path, previousPath, previousRevision, context);
  }

  public static ChangeTreeNode createChild(final ChangeTreeNode parent, final RelativePath changedEntry,
                                           final ChangeAction action, final RepositoryPath path,
                                           final RepositoryPath previousPath, final long previousRevision,
                                           final LogEntry context) {
    if (changedEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    
    return new ChangeTreeNode(parent, changedEntry.getName(), action, path, previousPath, previousRevision, context);
  }

  public static ChangeTreeNode createDirectory(final ChangeTreeNode parent, final RelativePath changedEntry,
                                               final RepositoryPath path, final LogEntry context) {
    if (changedEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    
    return new ChangeTreeNode(parent, changedEntry.getName(), null, path, null, -1, context);
  }

  /**
   * Subdirectory nodes are kept apart from file leaves so each list is sorted on its own.
   */
  private final List children = new ArrayList();
  private final List entries = new ArrayList();

  private ChangeTreeNode(final ChangeTreeNode parent, final String name, final ChangeAction action,
                         final RepositoryPath path, final RepositoryPath previousPath,
                         final long previousRevision, final LogEntry context) {
    super(parent, action, path, previousPath, previousRevision, context);
    this.name = name;
  }

  @Override
  public String getName() {
    // A null name passed to a factory is not caught there; it surfaces only here, when the name is
    // read.
    if (name == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    
    return name;
  }

  @Override
  public List getChildren() {
    // The view wraps the list instead of copying it, so children added later are visible through a
    // view obtained earlier.
    return Collections.unmodifiableList(children);
  }

  @Override
  public List getEntries() {
    return Collections.unmodifiableList(entries);
  }

  public void addChild(final ChangeTreeNode node) {
    if (node == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    children.add(node);
  }

  public void addEntry(final ChangeLeaf entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    entries.add(entry);
  }

  /**
   * Sorts both lists with the same NodeComparator, then recurses only into child directories,
   * because leaves have nothing below them. The recursion depth equals the directory nesting of
   * the tree.
   */
  public void sortRecursively() {
    Collections.sort(entries, NodeComparator.getInstance());
    Collections.sort(children, NodeComparator.getInstance());

    for (final Iterator childI = children.iterator(); childI.hasNext();) {
      final ChangeTreeNode child = (ChangeTreeNode) childI.next();

      child.sortRecursively();
    }
  }
}
