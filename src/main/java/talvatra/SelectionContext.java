package talvatra;

import java.util.List;

/** The log window's selection. Items are the selected change-tree items (RevisionItem). */
public interface SelectionContext {
  RepositoryContext getRepositoryContext();

  /** True when no change-tree item is selected. */
  boolean isEmpty();

  /** The selected file rows (ChangeLeaf) of any revision and location, in selection order; with
   *  includeDirectories also the selected folders (ChangeTreeNode). */
  List getSelectedItems(boolean includeDirectories);

  /** The selected items filtered: leaves with includeFiles, folders with includeDirectories. With
   *  includeOutsideWorkingCopy false, only items that getRevisionedPath maps into the working copy. */
  List getSelectedFiles(boolean includeOutsideWorkingCopy, boolean includeFiles, boolean includeDirectories);

  /** Null when the item lies outside the working copy or there is none. */
  RevisionedPath getRevisionedPath(RevisionItem item);

  ParentWindow getViewContext();
}
