/*
 * Builds the change tree for one log entry. Changes are first indexed by their path relative to
 * root, and changes outside scope are dropped. Each remaining change becomes either a directory
 * node or a file leaf under its parent directory node. The map of nodes by relative path is shared
 * across the recursive buildNode calls, so each directory path gets one node and missing ancestors
 * are created as plain directory nodes. The result is the root node, sorted recursively, or null
 * when none was created.
 */
package talvatra;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ChangeTreeBuilder {
  public static ChangeTreeNode build(final LogEntry context, final RepositoryPath root, final RepositoryPath scope, final PathFormatter pathFormatter) {
    final List changes = context.getChanges();
    final CopySourceResolver copySources = new CopySourceResolver(context);
    final BidirectionalMap changesByPath = indexByPath(changes, root);
    final Map nodes = new HashMap();

    // Visiting order does not affect the final shape, because sortRecursively reorders every level
    // before the tree is returned.
    for (final ChangedPath change : (Collection<ChangedPath>) changesByPath.values()) {
      final RelativePath changedEntry = (RelativePath) changesByPath.getKey(change);

      Assert.notNull(changedEntry);

      // The scope test uses the change's full repository path, so a change under root but outside
      // scope gets no node from this iteration.
      if (!scope.isAncestorOf(change.getPath())) {
        continue;
      }

      // Directories and the root entry become tree nodes. Anything else is a file and is attached
      // as a leaf to the node for its parent path, which buildNode creates if needed.
      if (change.getKind() == NodeKind.DIRECTORY || changedEntry.isRoot()) {
        buildNode(nodes, changedEntry, changesByPath, root, copySources, pathFormatter, context);
      } else {
        final ChangeTreeNode parentNode =
          buildNode(nodes, changedEntry.getParent(), changesByPath, root, copySources, pathFormatter, context);
        final ChangeLeaf leaf =
          ChangeLeaf.create(parentNode, RelativePath.create(changedEntry.getParent(), changedEntry.getName()), change.getAction(), change.getPath(), copySources.getPreviousPath(change.getPath()), copySources.getPreviousRevision(change.getPath()), context);

        parentNode.addEntry(leaf);
      }
    }

    final ChangeTreeNode result = (ChangeTreeNode) nodes.get(RelativePath.ROOT);
    
    // Every processed change builds its ancestors up to the root, so the root node is missing only
    // when no indexed change passed the scope check.
    if (result == null) {
      return null;
    
    } else {
      result.sortRecursively();
      return result;
    }
  }

  private static ChangeTreeNode buildNode(final Map nodes, final RelativePath changedEntry, final Map changesByPath,
                                          final RepositoryPath root, final CopySourceResolver copySources, final PathFormatter pathFormatter,
                                          final LogEntry context) {
    final ChangeTreeNode nodeResult = (ChangeTreeNode) nodes.get(changedEntry);

    if (nodeResult != null) {
      // Node already exists for this path
      return nodeResult;
    }

    // A directory with its own change takes its action and path from it. An intermediate directory
    // that was not changed gets a path resolved from root and is created without action or copy
    // source.
    final ChangedPath change = (ChangedPath) changesByPath.get(changedEntry);
    final RepositoryPath path = change != null ? change.getPath() : root.resolve(changedEntry);
    final RepositoryPath previousPath = copySources.getPreviousPath(path);
    final long previousRevision = copySources.getPreviousRevision(path);

    // The root node has no parent and is named by PathNameFormatter from its full path instead of
    // by a relative name.
    if (changedEntry.isRoot()) {
      final ChangeTreeNode result =
        ChangeTreeNode.create(change != null ? change.getAction() : null, PathNameFormatter.INSTANCE.format(path), path, previousPath, previousRevision, context);

      nodes.put(changedEntry, result);
      return result;
    }

    // The parent is built first, so the recursion climbs to the root. Every ancestor is therefore
    // in nodes before this child is registered and added to it.
    final ChangeTreeNode parentTreeNode =
      buildNode(nodes, changedEntry.getParent(), changesByPath, root, copySources, pathFormatter, context);
    final ChangeTreeNode result;

    if (change != null) {
      result = ChangeTreeNode.createChild(parentTreeNode, changedEntry, change.getAction(), change.getPath(), previousPath, previousRevision, context);
    } else {
      result = ChangeTreeNode.createDirectory(parentTreeNode, changedEntry, root.resolve(changedEntry), context);
    }

    nodes.put(changedEntry, result);
    parentTreeNode.addChild(result);

    return result;
  }

  private static BidirectionalMap indexByPath(final List changes, final RepositoryPath root) {
    final BidirectionalMap changesByPath = new BidirectionalMap();

    for (final Iterator changeI = changes.iterator(); changeI.hasNext();) {
      final ChangedPath change = (ChangedPath) changeI.next();
      final RelativePath changedEntry = change.getPath().getRelativePath(root);

      if (changedEntry == null) {
        // Can happen if the entry is outside of our root
        continue;
      }

      changesByPath.put(changedEntry, change);
    }

    return changesByPath;
  }
}
