/*
 * Holds one revision's number, author, date, message and list of ChangedPath objects, all fixed at
 * construction, and derives a single path from those changes. The list is kept as passed in, not
 * copied.
 */
package talvatra;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** One revision of the log. */
public final class LogEntry implements Serializable {
  private final long revision;
  private final String author;
  private final Date date;
  private final String message;
  private final List changes;

  public LogEntry(long revision, String author, Date date, String message, List changes) {
    this.revision = revision;
    this.author = author;
    this.date = date;
    this.message = message;
    this.changes = changes;
  }

  public long getRevision() {
    return revision;
  }

  public String getAuthor() {
    return author;
  }

  public Date getDate() {
    return date;
  }

  public String getMessage() {
    return message;
  }

  public List getChanges() {
    return changes;
  }

  /** The common ancestor of the changed paths, null for an entry without any. */
  public RepositoryPath getPath() {
    // Folds pairwise: for changes /a/b and /a/c the first pass takes /a/b, the second replaces it
    // with getCommonAncestor of /a/b and /a/c.
    RepositoryPath result = null;
    for (Iterator i = changes.iterator(); i.hasNext();) {
      RepositoryPath path = ((ChangedPath) i.next()).getPath();
      result = result == null ? path : RepositoryPath.getCommonAncestor(result, path);
    }
    return result;
  }

  @Override
  public String toString() {
    // Revision 42 prints as r42.
    return "r" + revision;
  }
}
