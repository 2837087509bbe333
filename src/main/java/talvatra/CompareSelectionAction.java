package talvatra;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The compare action.
 */
public final class CompareSelectionAction extends SelectionAction {
  /**
   * Collaborators are kept for the compare requests and diff viewers this action opens; only
   * resultCollector is required to be non-null.
   */
  private final PathFormatter pathFormatter;
  private final ContentSource contentSource;
  private final ItemFactory itemFactory;
  private final RequestProcessor resultCollector;
  private final ParentWindow window;

  /**
   * Factory for the compare action. The selection context must not be null; the constructor also
   * rejects a null resultCollector.
   */
  public static SelectionAction create(final SelectionContext trunkItem, final PathFormatter pathFormatter, final ContentSource contentSource,
                                             final ItemFactory itemFactory, final RequestProcessor resultCollector,
                                             final ParentWindow window) {
    if (trunkItem == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return new CompareSelectionAction(trunkItem, pathFormatter, contentSource, itemFactory, resultCollector, window);
  }

  private CompareSelectionAction(final SelectionContext trunkItem,
                                 final PathFormatter pathFormatter,
                                 final ContentSource contentSource,
                                 final ItemFactory itemFactory,
                                 final RequestProcessor resultCollector,
                                 final ParentWindow window) {
    super(trunkItem);

    if (trunkItem == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (resultCollector == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    }

    this.pathFormatter = pathFormatter;
    this.contentSource = contentSource;
    this.itemFactory = itemFactory;
    this.resultCollector = resultCollector;
    this.window = window;

    // Runs last, so that every field is assigned before the inherited state refresh runs.
    updateState();
  }

  /**
   * Returns the previous path and revision of the item's path, resolved against the item's own log
   * entry. Returns null when there is no previous path; toDiffPair then falls back to the same
   * path at revision minus one.
   */
  public static PathRevision toRange(final RevisionItem item) {
    if (item == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    final CopySourceResolver descriptionProvider = new CopySourceResolver(item.getContext());
    final RepositoryPath olderPath = descriptionProvider.getPreviousPath(item.getPath());

    if (olderPath == null) {
      return null;
    }

    return new PathRevision(olderPath, descriptionProvider.getPreviousRevision(item.getPath()));
  }

  /**
   * Enablement rules. An empty selection is disabled. With a working copy, one selected item plus
   * at least one file from the (false, true, false) query is enabled only if that item's revision
   * is positive. Otherwise every file must have a positive revision. One file is enabled and none
   * is disabled. More than two files need a working copy. Two or more files need the (false, true,
   * false) query to be empty.
   */
  protected boolean isCompareEnabled(final SelectionContext trunkItem) {
    if (trunkItem == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (trunkItem.isEmpty()) {
      return false;
    }

    final RepositoryContext context = trunkItem.getRepositoryContext();

    if (context.getWorkingCopy().isAvailable()) {
      final List aliens = trunkItem.getSelectedItems(false);
      final boolean filesSelected = trunkItem.getSelectedFiles(false, true, false).size() > 0;

      // Keep this condition identical to the one in performCompare, so that the enabled state
      // matches the branch perform takes.
      if (aliens.size() == 1 && filesSelected) {
        return ((RevisionItem) aliens.get(0)).getContext().getRevision() > 0;
      }
    }

    final List files = trunkItem.getSelectedFiles(true, true, false);

    for (final RevisionItem file : (List<RevisionItem>) files) {
      if (file.getContext().getRevision() <= 0) {
        return false;
      }
    }

    final int fileCount = files.size();

    // Zero files gives false; one file gives true.
    if (fileCount < 2) {
      return fileCount == 1;
    }

    // Three or more files go to compareMultiple, which asserts that a working copy is available.
    if (fileCount > 2 && !context.getWorkingCopy().isAvailable()) {
      return false;
    }

    return trunkItem.getSelectedFiles(false, true, false).size() == 0;
  }

  protected boolean isCompareAllowed(final SelectionContext trunkItem) {
    if (trunkItem == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    // Delegates unchanged, so visibility and enablement always agree.
    return isCompareEnabled(trunkItem);
  }

  /**
   * Dispatch order: the single-item working-copy case, then three or more files, then one file,
   * then two files.
   */
  protected void performCompare(final SelectionContext trunkItem) {
    if (trunkItem == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    final RepositoryContext context = trunkItem.getRepositoryContext();
    final boolean compareVersions = context.getWorkingCopy().isAvailable();

    if (compareVersions) {
      final List aliens = trunkItem.getSelectedItems(false);
      final boolean filesSelected =  trunkItem.getSelectedFiles(false, true, false).size() > 0;

      if (aliens.size() == 1 && filesSelected) {
        final RevisionItem alien = (RevisionItem) aliens.get(0);
        final RepositoryPath olderPath = alien.getPath();
        final StatusFactory statusFactory = context.getStatusFactory();
        final CompareRequest request = FileCompareRequest.create(new PathRevision(olderPath, alien.getContext().getRevision()), false, trunkItem.getViewContext(), contentSource, window, pathFormatter, statusFactory, context.getSettings());

        resultCollector.process(request);
        return;
      }
    }

    final List files = trunkItem.getSelectedFiles(true, true, false);

    // Each file is diffed against its own previous version.
    if (files.size() >= 3) {
      compareMultiple(files, trunkItem);
      return;
    }

    if (files.size() == 1) {
      final RevisionItem diffTarget = (RevisionItem) files.get(0);
      final DiffPair diffPair = toDiffPair(diffTarget);

      showDiff(trunkItem, context, diffPair);
    } else {
      // isCompareEnabled rejects an empty list, and the one-file and three-or-more cases are
      // handled above, so exactly two files remain here.
      Assert.isTrue(files.size() == 2);

      // Without a working copy the two files are compared directly. With one, the user chooses
      // between comparing them to each other or to their previous versions.
      if (!compareVersions) {
        compareTwoFiles(files, trunkItem, context);
      } else {
        final ChoiceDialog dialog =
          new ChoiceDialog(Dialogs.getDefaultIcon(), "Do you want to compare selected files against each other?", "You have selected two files, you may compare them against each other or against their respective previous versions.", "Each Other", "Previous Versions", true, false, window);

        dialog.open(new CompareChoiceHandler(this, files, trunkItem, context));
      }
    }
  }

  /**
   * Puts the lower revision on the older side. With equal revisions the list order is kept.
   * Example: files at r12 and r7 give r7 as older and r12 as newer.
   */
  void compareTwoFiles(final List files, final SelectionContext trunkItem, final RepositoryContext context) {
    final RevisionItem olderAlien;
    final RevisionItem newerAlien;

    if (((RevisionItem) files.get(0)).getContext().getRevision() <= ((RevisionItem) files.get(1)).getContext().getRevision()) {
      olderAlien = (RevisionItem) files.get(0);
      newerAlien = (RevisionItem) files.get(1);
    } else {
      olderAlien = (RevisionItem) files.get(1);
      newerAlien = (RevisionItem) files.get(0);
    }

    final PathRevision olderRange = new PathRevision(olderAlien.getPath(), olderAlien.getContext().getRevision());
    final PathRevision newerRange = new PathRevision(newerAlien.getPath(), newerAlien.getContext().getRevision());
    final DiffPair diffPair = new DiffPair(olderRange, newerRange);

    showDiff(trunkItem, context, diffPair);
  }

  private void showDiff(final SelectionContext trunkItem, final RepositoryContext context, final DiffPair diffPair) {
    if (diffPair == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    DiffViewer.open(diffPair, resultCollector, trunkItem.getViewContext(), window, itemFactory, context.getRepository(), context.getStatusFactory(), context.getRepositoryRoot().getUrl(), context.getSettings());
  }

  /**
   * Requires a working copy (asserted). Only the first file for each path is used; later files
   * with the same path are skipped even if their revision differs. trunkPath ends as the common
   * ancestor of all distinct paths.
   */
  final void compareMultiple(final List files, final SelectionContext trunkItem) {
    if (trunkItem == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    final RepositoryContext context = trunkItem.getRepositoryContext();
    Assert.isTrue(context.getWorkingCopy().isAvailable());

    RepositoryPath trunkPath = null;
    final Set diffPairs = new HashSet();
    final Set alreadyHandled = new HashSet();

    for (final Iterator fileIt = files.iterator(); fileIt.hasNext();) {
      final RevisionItem file = (RevisionItem) fileIt.next();
      final RepositoryPath path = file.getPath();

      if (!alreadyHandled.add(path)) {
        continue;
      }

      if (trunkPath == null) {
        trunkPath = path;
      } else {
        trunkPath = RepositoryPath.getCommonAncestor(trunkPath, path);
        // Every pair of selected paths must have a common ancestor.
        Assert.notNull(trunkPath);
      }

      diffPairs.add(toDiffPair(file));
    }

    // If duplicates collapse to a single path, show a plain diff instead of a multi-file request.
    if (diffPairs.size() == 1) {
      final DiffPair diffPair = (DiffPair) diffPairs.iterator().next();

      showDiff(trunkItem, context, diffPair);
    } else {
      final CompareRequest request = MultiFileCompareRequest.create(trunkPath, diffPairs, trunkItem.getViewContext(), contentSource, window, pathFormatter, trunkItem.getRepositoryContext().getStatusFactory(), context.getSettings());

      resultCollector.process(request);
    }
  }

  /**
   * The older side is the resolved previous path and revision, or else the same path one revision
   * back. Example: r42 with no previous path gives r41 against r42. The assertion keeps the
   * fallback at r0 or above.
   */
  private static DiffPair toDiffPair(final RevisionItem file) {
    final PathRevision range = toRange(file);

    if (range != null) {
      Assert.isTrue(range.getRevision() >= 0);
    } else {
      Assert.isTrue(file.getContext().getRevision() >= 1);
    }

    final PathRevision olderRangeS = range != null ? new PathRevision(range.getPath(), range.getRevision()) : new PathRevision(file.getPath(), file.getContext().getRevision() - 1);
    final PathRevision newerRangeS = new PathRevision(file.getPath(), file.getContext().getRevision());

    return new DiffPair(olderRangeS, newerRangeS);
  }

  // **************************************************************************
  // Subclass overrides
  // **************************************************************************

  @Override
  protected boolean canPerform(final Object target) {
    return isCompareAllowed((SelectionContext) target);
  }

  @Override
  protected void perform(final Object target) {
    performCompare((SelectionContext) target);
  }

  @Override
  protected boolean isVisibleFor(final Object target) {
    return isCompareEnabled((SelectionContext) target);
  }
}
