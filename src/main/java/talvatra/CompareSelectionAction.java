/*
 * Compare action for the selected revision items. Enablement and performing follow the same cases.
 * With a working copy and exactly one selected item among selected files, that file at its
 * revision is sent as a FileCompareRequest. Otherwise the selected files decide: one file diffs
 * against its previous version, two files compare either with each other or with their previous
 * versions, and three or more go to a multi-file compare. Diffs open through DiffViewer, requests
 * go to the result collector, and the two-file choice returns through CompareChoiceHandler.
 */
package talvatra;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The compare action.
 */
public final class CompareSelectionAction extends SelectionAction {
  private final PathFormatter pathFormatter;
  private final ContentSource contentSource;
  private final ItemFactory itemFactory;
  private final RequestProcessor resultCollector;
  private final ParentWindow window;

  public static SelectionAction create(final SelectionContext selection, final PathFormatter pathFormatter, final ContentSource contentSource,
                                             final ItemFactory itemFactory, final RequestProcessor resultCollector,
                                             final ParentWindow window) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return new CompareSelectionAction(selection, pathFormatter, contentSource, itemFactory, resultCollector, window);
  }

  private CompareSelectionAction(final SelectionContext selection,
                                 final PathFormatter pathFormatter,
                                 final ContentSource contentSource,
                                 final ItemFactory itemFactory,
                                 final RequestProcessor resultCollector,
                                 final ParentWindow window) {
    super(selection);

    if (selection == null) {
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

    updateState();
  }

  /**
   * Derives an item's copy source from its log entry: the path and revision it was copied from.
   * Returns null when the resolver knows no previous path for the item.
   */
  public static PathRevision toRange(final RevisionItem item) {
    if (item == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    final CopySourceResolver copySources = new CopySourceResolver(item.getContext());
    final RepositoryPath olderPath = copySources.getPreviousPath(item.getPath());

    if (olderPath == null) {
      return null;
    }

    return new PathRevision(olderPath, copySources.getPreviousRevision(item.getPath()));
  }

  /**
   * Walks the same branches as performCompare, so the action is enabled only where performing has
   * a matching case.
   */
  protected boolean isCompareEnabled(final SelectionContext selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (selection.isEmpty()) {
      return false;
    }

    final RepositoryContext context = selection.getRepositoryContext();

    if (context.getWorkingCopy().isAvailable()) {
      final List items = selection.getSelectedItems(false);
      final boolean filesSelected = selection.getSelectedFiles(false, true, false).size() > 0;

      // A single item is enabled only for a real revision, meaning revision 1 or higher.
      if (items.size() == 1 && filesSelected) {
        return ((RevisionItem) items.get(0)).getContext().getRevision() > 0;
      }
    }

    final List files = selection.getSelectedFiles(true, true, false);

    // Any file at revision 0 or below disables the action; toDiffPair would otherwise have no
    // earlier revision to step back to.
    for (final RevisionItem file : (List<RevisionItem>) files) {
      if (file.getContext().getRevision() <= 0) {
        return false;
      }
    }

    final int fileCount = files.size();

    // No files disables the action, and exactly one file enables it.
    if (fileCount < 2) {
      return fileCount == 1;
    }

    // Three or more files need a working copy, because compareMultiple asserts that one is
    // available.
    if (fileCount > 2 && !context.getWorkingCopy().isAvailable()) {
      return false;
    }

    return selection.getSelectedFiles(false, true, false).size() == 0;
  }

  protected boolean isCompareAllowed(final SelectionContext selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    return isCompareEnabled(selection);
  }

  protected void performCompare(final SelectionContext selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    final RepositoryContext context = selection.getRepositoryContext();
    // The working copy decides both the single-item shortcut below and whether two files lead to a
    // choice dialog.
    final boolean compareVersions = context.getWorkingCopy().isAvailable();

    if (compareVersions) {
      final List items = selection.getSelectedItems(false);
      final boolean filesSelected =  selection.getSelectedFiles(false, true, false).size() > 0;

      if (items.size() == 1 && filesSelected) {
        final RevisionItem item = (RevisionItem) items.get(0);
        final RepositoryPath olderPath = item.getPath();
        final StatusFactory statusFactory = context.getStatusFactory();
        // The file is compared as it was at the item's revision. The request is handed to the
        // result collector instead of opening a viewer here.
        final CompareRequest request = FileCompareRequest.create(new PathRevision(olderPath, item.getContext().getRevision()), false, selection.getViewContext(), contentSource, window, pathFormatter, statusFactory, context.getSettings());

        resultCollector.process(request);
        return;
      }
    }

    final List files = selection.getSelectedFiles(true, true, false);

    // Three or more files skip the dialog and go straight to compareMultiple.
    if (files.size() >= 3) {
      compareMultiple(files, selection);
      return;
    }

    if (files.size() == 1) {
      final RevisionItem diffTarget = (RevisionItem) files.get(0);
      // A single file is diffed against its copy source or, if it has none, against its own path
      // one revision earlier.
      final DiffPair diffPair = toDiffPair(diffTarget);

      showDiff(selection, context, diffPair);
    } else {
      Assert.isTrue(files.size() == 2);

      // Without a working copy the two files are compared with each other, since compareMultiple
      // asserts a working copy.
      if (!compareVersions) {
        compareTwoFiles(files, selection, context);
      } else {
        final ChoiceDialog dialog =
          new ChoiceDialog(Dialogs.getDefaultIcon(), "Do you want to compare selected files against each other?", "You have selected two files, you may compare them against each other or against their respective previous versions.", "Each Other", "Previous Versions", true, false, window);

        // The answer comes back through CompareChoiceHandler, which calls compareTwoFiles or
        // compareMultiple with these same files.
        dialog.open(new CompareChoiceHandler(this, files, selection, context));
      }
    }
  }

  void compareTwoFiles(final List files, final SelectionContext selection, final RepositoryContext context) {
    final RevisionItem olderFile;
    final RevisionItem newerFile;

    // The file with the lower or equal revision becomes the older side. For example, revisions 15
    // and 9 make 9 the older and 15 the newer; equal revisions keep the selection order.
    if (((RevisionItem) files.get(0)).getContext().getRevision() <= ((RevisionItem) files.get(1)).getContext().getRevision()) {
      olderFile = (RevisionItem) files.get(0);
      newerFile = (RevisionItem) files.get(1);
    } else {
      olderFile = (RevisionItem) files.get(1);
      newerFile = (RevisionItem) files.get(0);
    }

    final PathRevision olderRange = new PathRevision(olderFile.getPath(), olderFile.getContext().getRevision());
    final PathRevision newerRange = new PathRevision(newerFile.getPath(), newerFile.getContext().getRevision());
    final DiffPair diffPair = new DiffPair(olderRange, newerRange);

    showDiff(selection, context, diffPair);
  }

  private void showDiff(final SelectionContext selection, final RepositoryContext context, final DiffPair diffPair) {
    if (diffPair == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    DiffViewer.open(diffPair, resultCollector, selection.getViewContext(), window, itemFactory, context.getRepository(), context.getStatusFactory(), context.getRepositoryRoot().getUrl(), context.getSettings());
  }

  /**
   * Requires a working copy (asserted). Only the first file for each path is used; later files
   * with the same path are skipped even if their revision differs. commonPath ends as the common
   * ancestor of all distinct paths.
   */
  final void compareMultiple(final List files, final SelectionContext selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    final RepositoryContext context = selection.getRepositoryContext();
    Assert.isTrue(context.getWorkingCopy().isAvailable());

    RepositoryPath commonPath = null;
    final Set diffPairs = new HashSet();
    final Set alreadyHandled = new HashSet();

    for (final Iterator fileIt = files.iterator(); fileIt.hasNext();) {
      final RevisionItem file = (RevisionItem) fileIt.next();
      final RepositoryPath path = file.getPath();

      if (!alreadyHandled.add(path)) {
        continue;
      }

      if (commonPath == null) {
        commonPath = path;
      } else {
        commonPath = RepositoryPath.getCommonAncestor(commonPath, path);
        Assert.notNull(commonPath);
      }

      diffPairs.add(toDiffPair(file));
    }

    // Two selected revisions of the same file collapse into one pair, because of the path check
    // above, and open as a plain diff. More pairs become a multi-file request rooted at the common
    // ancestor.
    if (diffPairs.size() == 1) {
      final DiffPair diffPair = (DiffPair) diffPairs.iterator().next();

      showDiff(selection, context, diffPair);
    } else {
      final CompareRequest request = MultiFileCompareRequest.create(commonPath, diffPairs, selection.getViewContext(), contentSource, window, pathFormatter, selection.getRepositoryContext().getStatusFactory(), context.getSettings());

      resultCollector.process(request);
    }
  }

  /**
   * The older side is the copy source when there is one, otherwise the same path one revision
   * back. For example, a file at revision 10 with no copy source gives the pair path@9 to path@10.
   * The assertions keep the older revision from being negative.
   */
  private static DiffPair toDiffPair(final RevisionItem file) {
    final PathRevision range = toRange(file);

    if (range != null) {
      Assert.isTrue(range.getRevision() >= 0);
    } else {
      Assert.isTrue(file.getContext().getRevision() >= 1);
    }

    final PathRevision olderRange = range != null ? range : new PathRevision(file.getPath(), file.getContext().getRevision() - 1);
    final PathRevision newerRange = new PathRevision(file.getPath(), file.getContext().getRevision());

    return new DiffPair(olderRange, newerRange);
  }

  // **************************************************************************
  // Subclass overrides
  // **************************************************************************

  @Override
  protected boolean canPerform(final Object target) {
    // Performability and visibility both rest on isCompareEnabled, so the action is visible
    // exactly when it can run.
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
