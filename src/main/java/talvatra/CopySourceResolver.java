package talvatra;

import java.util.Iterator;
import java.util.List;

/** Finds where a path of a log entry was copied from, through its own or an ancestor's copy source. */
public final class CopySourceResolver {
  private final List changes;

  public CopySourceResolver(LogEntry entry) {
    changes = entry.getChanges();
  }

  public RepositoryPath getPreviousPath(RepositoryPath path) {
    final PathRevision source = findCopySource(changes, path);
    return source != null ? source.getPath() : null;
  }

  public long getPreviousRevision(RepositoryPath path) {
    final PathRevision source = findCopySource(changes, path);
    return source != null ? source.getRevision() : -1;
  }

  /**
   * The nearest changed path at or above url that carries a copy source decides: its source plus
   * the rest of url, at the source's revision. Null when there is none.
   */
  static PathRevision findCopySource(List changes, SvnUrl url) {
    ChangedPath copy = null;
    String rest = null;

    for (Iterator i = changes.iterator(); i.hasNext();) {
      final ChangedPath change = (ChangedPath) i.next();
      final String relative = url.relativeTo(change.getPath());

      if (change.getCopyFrom() != null && relative != null && (rest == null || relative.length() < rest.length())) {
        copy = change;
        rest = relative;
      }
    }

    if (copy == null) {
      return null;
    }

    final PathRevision source = copy.getCopyFrom();
    return new PathRevision(source.getPath().resolve(Paths.parse(rest)), source.getRevision());
  }
}
