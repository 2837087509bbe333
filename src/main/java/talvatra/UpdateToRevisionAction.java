/*
 * Action that updates the working copy to the revision of one selected file. The create factory
 * returns null when there is no working copy, so callers must handle a missing action. Otherwise
 * enabling and visibility require exactly one selected file with a revisioned path, a nonzero
 * revision and an unlocked lock state. Performing builds a revision spec, asks for confirmation
 * and hands an UpdateToRevisionTask to the dialog, which queues the actual update.
 */
package talvatra;

import java.util.List;

/**
 * Updates to the selected revision.
 */
public final class UpdateToRevisionAction extends SelectionAction {
  private final ParentWindow window;
  private final LockState lockState;

  public static UpdateToRevisionAction create(final SelectionContext selection, final LockState lockState, final ParentWindow window) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    if (lockState == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    // Without a working copy there is nothing to update, so no action object is made.
    if (!selection.getRepositoryContext().getWorkingCopy().isAvailable()) {
      return null;
    }

    return new UpdateToRevisionAction(selection, lockState, window);
  }

  private UpdateToRevisionAction(final SelectionContext selection, final LockState lockState, final ParentWindow window) {
    super(selection);

    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (lockState == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    if (window == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    this.window = window;
    this.lockState = lockState;

    updateState();
  }

  protected boolean isUpdateEnabled(final SelectionContext selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    if (selection.isEmpty()) {
      return false;
    }

    // While the lock state reports locked, the action stays disabled whatever the selection.
    if (lockState.isLocked()) {
      return false;
    }

    final List items = selection.getSelectedFiles(false, true, false);

    // Zero files or several files disable the action; only a single file has one revision to
    // update to.
    if (items.size() != 1) {
      return false;
    }

    final RevisionItem item = (RevisionItem) items.get(0);

    // Revision 0 is excluded, and so is a file for which the selection yields no revisioned path.
    return selection.getRevisionedPath(item) != null && item.getContext().getRevision() != 0;
  }

  protected boolean canUpdate(final SelectionContext selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    return isUpdateEnabled(selection);
  }

  protected void performUpdate(final SelectionContext selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    // The file count and the revisioned path are checked again here, and a failed check returns
    // without any message.
    final List items = selection.getSelectedFiles(false, true, false);

    if (items.size() != 1) {
      return;
    }

    final RevisionItem item = (RevisionItem) items.get(0);
    final long revision = item.getContext().getRevision();

    final RevisionedPath target = selection.getRevisionedPath(item);

    if (target == null) {
      return;
    }

    // The spec gets the selected item's revision, and the dialog shows the same number; revision
    // 42 asks whether to update to revision 42.
    final RevisionSpec revisionHolder = RevisionSpec.create(true);

    revisionHolder.setRevision(Long.valueOf(revision));

    final ConfirmationDialog dialog =
      new ConfirmationDialog("Update to Revision", "Do you really want to update to revision " + revision + "?", "This will perform a recursive update to your current working copy state.", "Update", false, null, this.window);

    // Nothing is updated at this point. The task handed to the dialog is what queues the update on
    // the repository's command executor.
    dialog.open(new UpdateToRevisionTask(this, selection, target, revisionHolder, revision));
  }

  // **************************************************************************
  // Subclass overrides
  // **************************************************************************

  @Override
  protected boolean canPerform(final Object target) {
    return canUpdate((SelectionContext) target);
  }

  @Override
  protected void perform(final Object target) {
    performUpdate((SelectionContext) target);
  }

  @Override
  protected boolean isVisibleFor(final Object target) {
    return isUpdateEnabled((SelectionContext) target);
  }
}
