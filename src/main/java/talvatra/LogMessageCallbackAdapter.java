/*
 * Receives javahl's per-revision log callbacks, converts each revision's changed paths, author,
 * message and date into a LogEntry, and hands it to the handler. setRoot must be called before
 * messages arrive, since every changed path and copy source is built against the root. setFilter
 * optionally restricts which revisions get through. Once the handler throws StopLogException, the
 * exception is kept, getStopped exposes it, and every later message is dropped.
 */
package talvatra;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.callback.LogMessageCallback;
import org.apache.subversion.javahl.types.ChangePath;
import org.apache.subversion.javahl.types.LogDate;

/** Turns javahl's log messages into LogEntry objects for a handler. */
public final class LogMessageCallbackAdapter implements LogMessageCallback {
  private final LogMessageHandler handler;
  private SvnUrl root;
  private List filter;
  private StopLogException stopped;

  public LogMessageCallbackAdapter(LogMessageHandler handler) {
    this.handler = handler;
  }

  /** The repository root, which makes the paths of the entries. */
  void setRoot(SvnUrl root) {
    this.root = root;
  }

  /** Only entries that touch one of these locations, or a location below one, are passed on. */
  void setFilter(List urls) {
    this.filter = urls;
  }

  StopLogException getStopped() {
    return stopped;
  }

  @Override
  public void singleMessage(Set changedPaths, long revision, Map revprops, boolean hasChildren) {
    // revision -1 closes the children of a merged revision; a stopped log ignores the rest
    if (revision < 0 || stopped != null)
      return;
    List changes = new ArrayList();
    // With no filter every revision counts as touched. With a filter, one matching change is
    // enough, and the loop still runs on to collect all changes of the revision.
    boolean touched = filter == null;
    if (changedPaths != null) {
      for (Iterator i = changedPaths.iterator(); i.hasNext();) {
        ChangePath path = (ChangePath) i.next();
        // A copy source exists only for copied paths, otherwise copyFrom stays null.
        PathRevision copyFrom = path.getCopySrcPath() != null
                                ? new PathRevision(RepositoryPath.create(root, path.getCopySrcPath()), path.getCopySrcRevision())
                                : null;
        // Anything javahl does not report as a directory is recorded as a file.
        ChangedPath change = new ChangedPath(RepositoryPath.create(root, path.getPath()),
                                             path.getNodeKind() == org.apache.subversion.javahl.types.NodeKind.dir ? NodeKind.DIRECTORY : NodeKind.FILE,
                                             action(path.getAction()),
                                             copyFrom);
        changes.add(change);
        for (int f = 0; filter != null && f < filter.size(); f++) {
          SvnUrl url = (SvnUrl) filter.get(f);
          // Containment is tested both ways, so a change at a folder above a filter location also
          // counts.
          if (url.contains(change.getPath()) || change.getPath().contains(url))
            touched = true;
        }
      }
    }
    // A filtered-out revision produces no entry, so the handler never sees it.
    if (!touched)
      return;
    try {
      handler.onEntry(new LogEntry(revision, text(revprops, RevisionProperties.AUTHOR), date(revprops), text(revprops, RevisionProperties.LOG), changes));
    } catch (StopLogException e) {
      stopped = e;
    }
  }

  /**
   * Any action other than add, delete and replace maps to MODIFIED.
   */
  private static PathAction action(ChangePath.Action action) {
    switch (action) {
      case add:
        return PathAction.ADDED;
      case delete:
        return PathAction.DELETED;
      case replace:
        return PathAction.REPLACED;
      default:
        return PathAction.MODIFIED;
    }
  }

  private static String text(Map revprops, String name) {
    // Revision properties arrive as raw bytes and are decoded as UTF-8. A missing map or property
    // yields null.
    byte[] value = revprops != null ? (byte[]) revprops.get(name) : null;
    return value != null ? new String(value, java.nio.charset.StandardCharsets.UTF_8) : null;
  }

  private static Date date(Map revprops) {
    String value = text(revprops, RevisionProperties.DATE);
    try {
      // An unparsable date becomes null instead of failing the whole log.
      return value != null ? new LogDate(value).getDate() : null;
    } catch (ParseException e) {
      return null;
    }
  }
}
