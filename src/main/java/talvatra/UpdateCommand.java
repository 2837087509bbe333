/*
 * Runs a Subversion update on each target in turn with one SVNKit client and reports every item it
 * touches to the listener. For each target the code first registers a notification callback bound
 * to that target's mode. It then updates the target's path to the spec's revision at the mode's
 * depth. Notices pass through notify, which drops start and end events and applies the path
 * filter. The first ClientException ends the loop and becomes the result, so later targets are not
 * updated; the client is disposed in every case.
 */
package talvatra;

import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ClientNotifyInformation;
import org.apache.subversion.javahl.ClientNotifyInformation.Action;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

/** Updates each target to the revision spec's revision. */
public final class UpdateCommand implements Command {
  // Items whose change came in from the repository; other item notices are skips and conflicts.
  private static final Set INCOMING = EnumSet.of(Action.update_add, Action.update_delete, Action.update_update, Action.update_replaced);

  private final List targets;
  private final RevisionSpec revisionSpec;
  private final UpdateListener listener;
  private final PathFilter pathFilter;
  private final UpdateOptions options;

  public UpdateCommand(List targets, RevisionSpec revisionSpec, UpdateListener listener, PathFilter pathFilter, UpdateOptions options) {
    this.targets = targets;
    this.revisionSpec = revisionSpec;
    this.listener = listener;
    this.pathFilter = pathFilter;
    this.options = options;
  }

  @Override
  public CommandResult execute(ProgressMonitor monitor, WorkContext workContext, CredentialsProvider credentialsProvider,
                               OptionsController optionsController, CertificateController certificateController) {
    SVNClientImpl client = SVNClientImpl.newInstance();
    try {
      for (Iterator i = targets.iterator(); i.hasNext();) {
        final UpdateTarget target = (UpdateTarget) i.next();
        // The callback is replaced for each target, so items are reported with the mode of the
        // target being updated; it has to be set before update runs.
        client.notification2(info -> notify(info, target.getMode()));
        monitor.setProgress("Updating " + target.getPath(), -1);
        // One path per call; the revision comes from the spec and the depth from the target's
        // mode, and the revision the client returns is not used.
        client.update(Collections.singleton(target.getPath().getFile().getPath()), revisionSpec.toRevision(),
                      target.getMode().getDepth(), false, false, options.isIgnoreExternals(), options.isAllowUnversionedObstructions());
      }
      return CommandResult.SUCCESS;
    } catch (ClientException e) {
      // Targets updated before the failing one stay updated; the ones after it are never tried.
      return new CommandResult(e);
    } finally {
      client.dispose();
    }
  }

  private void notify(ClientNotifyInformation info, UpdateMode mode) {
    Action action = info.getAction();
    // Start and completion notices describe the whole run rather than an item, so they are not
    // passed on.
    if (action == Action.update_started || action == Action.update_completed)
      return;
    File file = new File(info.getPath());
    // Paths rejected by the filter are dropped silently; incoming is true only for the four update
    // actions in INCOMING, so a skip notice arrives with false.
    if (pathFilter.accepts(file))
      listener.onItem(new LocalPath(file), mode, info.getRevision(), INCOMING.contains(action));
  }
}
