/*
 * Confirmation handler that holds everything the update needs. Its run method queues an
 * UpdateRevisionOperation on the repository's command executor, under a task description naming
 * the revision. That operation then reads the target and the revision holder back from this task.
 */
package talvatra;

class UpdateToRevisionTask extends ConfirmationHandler {
  final SelectionContext selection;
  final RevisionedPath target;
  final RevisionSpec revisionHolder;
  final long revision;
  final UpdateToRevisionAction owner;

  UpdateToRevisionTask(final UpdateToRevisionAction owner,
                       final SelectionContext selection,
                       final RevisionedPath target,
                       final RevisionSpec revisionHolder,
                       final long revision) {
    super();
    this.owner = owner;
    this.selection = selection;
    this.target = target;
    this.revisionHolder = revisionHolder;
    this.revision = revision;
  }

  @Override
  protected void run() {
    selection.getRepositoryContext().getCommandExecutor().execute(new UpdateRevisionOperation(this),
                                TaskDescription.create("Update to Revision " + revision, true));
  }
}
