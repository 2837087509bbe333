package talvatra;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.syntevo.common.gui.GuiThread;

/**
 * Picks, from the candidate moves, one move per target: its most similar source. The program's
 * objects handed in besides the candidates and the monitor are not needed for that.
 */
public final class MoveDetector
{
  private final Set candidates;
  private final ProgressMonitor monitor;
  private volatile Set moves;

  public MoveDetector(Set candidates, DetectConfig config, RepositoryAccess repositoryAccess, RevisionCache revisionCache,
                      PathResolver pathResolver, LogSource logSource, ErrorHandler errorHandler,
                      ProgressListener progressListener, ProgressMonitor monitor)
  {
    this.candidates = candidates;
    this.monitor = monitor;
  }

  /** Detects off the GUI thread, then runs the task on it. */
  public void start(BackgroundTask task)
  {
    new Thread(() -> {
      ProgressSupport.activate(monitor, true);
      try
      {
        moves = pickMoves();
      }
      finally
      {
        ProgressSupport.activate(monitor, false);
      }
      GuiThread.invokeLater(task::runTask);
    }, "TalvaTra move detection").start();
  }

  /** The detected moves (MovesMatcher.Move); null until the detection is done. */
  public Set getMoves()
  {
    return moves;
  }

  private Set pickMoves()
  {
    Map best = new HashMap();
    for (MovesMatcher.Move move : (Set<MovesMatcher.Move>) candidates)
    {
      MovesMatcher.Move other = (MovesMatcher.Move) best.get(move.getTarget());
      // Of equally similar sources, the first by path wins, so the result does not depend on set order.
      if (other == null || move.getSimilarity() > other.getSimilarity()
          || move.getSimilarity() == other.getSimilarity() && move.getSource().getFile().compareTo(other.getSource().getFile()) < 0)
      {
        best.put(move.getTarget(), move);
      }
    }
    return new HashSet(best.values());
  }
}
