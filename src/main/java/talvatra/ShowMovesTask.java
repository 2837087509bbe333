/*
 * Follow-up task that MoveDetectionJob passes to MoveDetector.start. It reads the detector's moves
 * and runs a MovesPanel for them, using the publisher's task options and the "Detect Moves"
 * caption.
 */
package talvatra;

import java.util.Set;

class ShowMovesTask extends BackgroundTask
{
  final MoveDetector detector;
  final MoveDetectionJob parent;

  ShowMovesTask(MoveDetectionJob parent, MoveDetector detector)
  {
    super();
    this.parent = parent;
    this.detector = detector;
  }

  @Override
  protected void runTask()
  {
    Set set = detector.getMoves();
    TaskRunner.run(parent.owner.context, new MovesPanel(set), Captions.get("Detect Moves"));
  }
}
