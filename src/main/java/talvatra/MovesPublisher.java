/*
 * Sink that carries the repository, cache, resolver, log, error-handler and progress
 * collaborators. MoveDetectionJob and ShowMovesTask read these package-visible fields directly
 * later on. publish only queues a MoveDetectionJob through GuiThread.invokeLater, so the job runs
 * later on the GUI thread and not on the caller's thread.
 */
package talvatra;

import java.util.Set;

import com.syntevo.common.gui.GuiThread;

public final class MovesPublisher implements MovesSink
{
  final DetectConfig config;
  final RepositoryAccess repositoryAccess;
  final RevisionCache revisionCache;
  final PathResolver pathResolver;
  final LogSource logSource;
  final ErrorHandler errorHandler;
  final ProgressListener progressListener;
  /**
   * MoveDetectionJob takes its progress monitor from this field, and ShowMovesTask passes it to
   * TaskRunner.run.
   */
  final TaskOptions context;

  public MovesPublisher(DetectConfig config,
                        RepositoryAccess repositoryAccess,
                        RevisionCache revisionCache,
                        PathResolver pathResolver,
                        LogSource logSource,
                        ErrorHandler errorHandler,
                        ProgressListener progressListener,
                        TaskOptions context)
  {
    this.config = config;
    this.repositoryAccess = repositoryAccess;
    this.revisionCache = revisionCache;
    this.pathResolver = pathResolver;
    this.logSource = logSource;
    this.errorHandler = errorHandler;
    this.progressListener = progressListener;
    this.context = context;
  }

  @Override
  public void publish(Set set)
  {
    GuiThread.invokeLater(new MoveDetectionJob(this, set));
  }
}
