/*
 * Starts move detection from a selection. create returns null when the options' gate is closed;
 * otherwise the constructor stores the collaborators and calls initialize. processNode and
 * processPaths both go through dispatch, which builds a MovesPublisher and submits a
 * MovesCollector job. A single node recurses, with local entries included as the selection's
 * options say; a path set does neither.
 */
package talvatra;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RevisionGraphTask extends RevisionTask
{
  private final ProgressListener progressListener;
  private final RepositoryAccess repositoryAccess;
  private final RevisionCache revisionCache;
  private final PathResolver pathResolver;
  private final LogSource logSource;
  private final ErrorHandler errorHandler;
  private final Selection selection;

  public static RevisionGraphTask create(
      @NotNull ProcessingContext context,
      @NotNull Selection selection, @NotNull RepositoryAccess repositoryAccess,
      @NotNull RevisionCache revisionCache,
      @NotNull PathResolver pathResolver,
      @NotNull LogSource logSource,
      ErrorHandler errorHandler,
      @NotNull ProgressListener progressListener,
      @NotNull TaskOptions options)
  {
    if (!options.getGate().isOpen())
    {
      return null;
    }

    return new RevisionGraphTask(context, selection, repositoryAccess, revisionCache, pathResolver, logSource, errorHandler, progressListener, options);
  }

  private RevisionGraphTask(
      @NotNull ProcessingContext context,
      @NotNull Selection selection,
      @NotNull RepositoryAccess repositoryAccess,
      @NotNull RevisionCache revisionCache,
      @NotNull PathResolver pathResolver,
      @NotNull LogSource logSource,
      ErrorHandler errorHandler,
      @NotNull ProgressListener progressListener,
      @NotNull TaskOptions options)
  {
    super(context, options);
    this.repositoryAccess = repositoryAccess;
    this.revisionCache = revisionCache;
    this.pathResolver = pathResolver;
    this.logSource = logSource;
    this.selection = selection;
    this.errorHandler = errorHandler;
    this.progressListener = progressListener;

    // Called only after every field above has been assigned.
    initialize();
  }

  @Override
  protected boolean accepts(NodePaths p, Node n)
  {
    // A node is accepted when the paths include all node kinds or when n.matches(true) holds.
    return p.includes(NodeKind.ALL) || n.matches(true);
  }

  @Override
  protected void processNode(ProcessingContext context, Node n)
  {
    // The singleton is copied into a HashSet, so MovesCollector gets a modifiable set.
    dispatch(new HashSet(Collections.singleton(n.getPath())), selection.getOptions().isIncludeLocal(), true);
  }

  @Override
  protected void processPaths(ProcessingContext context, NodePaths p)
  {
    dispatch(new HashSet(p.getPaths()), false, false);
  }

  private void dispatch(Set paths, boolean includeLocal, boolean recurse)
  {
    // Each dispatch creates its own publisher, which carries this task's collaborators and
    // taskOptions through to MoveDetectionJob.
    MovesPublisher publisher = new MovesPublisher(selection.getConfig(), repositoryAccess, revisionCache, pathResolver, logSource, errorHandler, progressListener, taskOptions);
    Jobs.submit(taskOptions, new MovesCollector(paths, recurse, publisher, selection.getSimilarityFilter(), includeLocal));
  }
}
