package talvatra;

import java.util.List;

/** The revision and changed paths of a log entry; the target location does not change what is read. */
public final class EntryChanges {
  private final LogEntry entry;

  public EntryChanges(LogEntry entry, SvnUrl target) {
    this.entry = entry;
  }

  public long getRevision() {
    return entry.getRevision();
  }

  public List getChangedPaths() {
    return entry.getChanges();
  }
}
