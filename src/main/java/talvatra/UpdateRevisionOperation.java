/*
 * Background command that runs the recursive update for an UpdateToRevisionTask. It finds the
 * working-copy root above the target path and rebuilds the target as a path under that root. It
 * then runs an UpdateCommand on that path to the task's revision holder, ignoring per-item
 * callbacks.
 */
package talvatra;

import java.io.File;
import java.util.Collections;

class UpdateRevisionOperation implements Command {
  final UpdateToRevisionTask task;

  UpdateRevisionOperation(final UpdateToRevisionTask task) {
    this.task = task;
  }

  @Override
  public CommandResult execute(final ProgressMonitor monitor, final WorkContext workContext, final CredentialsProvider credentialsProvider,
                              final OptionsController optionsController, final CertificateController certificateController) {
    final LocalPath path = task.target.getPath();
    final LocalPath normalizedPath = LocalPath.normalize(path);
    final File workingCopyRoot = WorkingCopyLocator.findRoot(path.getFile(), monitor);
    final RelativePath relativePath = RelativePaths.relativize(normalizedPath.getFile(), workingCopyRoot);

    // A target that cannot be expressed relative to the found root ends the command with a null
    // result and no update.
    if (relativePath == null) {
      return null;
    }

    final LocalPath localPath = LocalPath.resolve(new LocalPath(workingCopyRoot), relativePath);
    final UpdateCommand operation =
      new UpdateCommand(Collections.singletonList(new UpdateTarget(localPath, UpdateMode.RECURSIVE)), task.revisionHolder, new NoOpUpdateCallback(this),
          PathFilter.forPath(localPath), new UpdateOptions());

    return operation.execute(monitor, workContext, credentialsProvider, optionsController, certificateController);
  }
}
