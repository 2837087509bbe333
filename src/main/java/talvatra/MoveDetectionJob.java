/*
 * Runs on the GUI thread with the candidate set handed over by MovesPublisher. An empty set shows
 * the no-moves dialog. Otherwise a MoveDetector is built from the publisher's shared fields and
 * started, with a ShowMovesTask that displays its result.
 */
package talvatra;

import java.util.Set;

class MoveDetectionJob implements Runnable
{
  final Set entries;
  final MovesPublisher owner;

  MoveDetectionJob(MovesPublisher owner, Set entries)
  {
    this.owner = owner;
    this.entries = entries;
  }

  @Override
  public void run()
  {
    ProgressMonitor monitor = owner.context.getProgressMonitor();

    if (entries.isEmpty())
    {
      Dialogs.showMessage(DetectMovesTexts.getTitleKey(), DetectMovesTexts.getNoMovesMessage(), DetectMovesTexts.getNoCandidatesMessage(), false, monitor);
    }
    else
    {
      MoveDetector detector = new MoveDetector(entries, owner.config, owner.repositoryAccess, owner.revisionCache, owner.pathResolver, owner.logSource, owner.errorHandler, owner.progressListener, monitor);
      detector.start(new ShowMovesTask(this, detector));
    }
  }
}
