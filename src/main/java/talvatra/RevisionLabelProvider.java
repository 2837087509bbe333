/*
 * Fills the previous-path column for change leaves. A leaf with a copy source shows that source
 * path and its revision. The path is written relative to the current root when the source lies
 * under it, and through the path formatter otherwise. Until setRoot has been called, every label
 * is null.
 */
package talvatra;

/**
 * Provides labels for change leaves.
 */
public final class RevisionLabelProvider extends TextColumn {
  private final PathFormatter pathFormatter;
  private RootHolder rootHolder;

  public RevisionLabelProvider(final PathFormatter pathFormatter) {
    super(ColumnIds.getPreviousPathColumn());
    this.pathFormatter = pathFormatter;
  }

  public String getLabel(final ChangeLeaf leaf) {
    if (leaf == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    final RepositoryPath previousPath = leaf.getPreviousPath();

    // Leaves without a copy source have no previous path and get no label.
    if (previousPath == null || rootHolder == null) {
      return null;
    }

    final String pathString;
    final RepositoryPath root = rootHolder.getRoot();

    if (root.isAncestorOf(previousPath)) {
      final RelativePath relativePath = previousPath.getRelativePath(root);

      pathString = RelativePaths.toDisplayString(relativePath);
    } else {
      pathString = pathFormatter.format(previousPath);
    }

    // The previous revision follows in parentheses, for example "path (12)" for revision 12.
    return pathString + " (" + leaf.getPreviousRevision() + ")";
  }

  public void setRoot(final RootHolder root) {
    if (root == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    rootHolder = root;
  }

  @Override
  public String formatText(final Object element) {
    return getLabel((ChangeLeaf) element);
  }
}
