package talvatra;

import java.util.List;

/** The revision and changed paths of a log entry, read for a target location. */
public final class EntryChanges {
  private final LogEntry entry;
  private final SvnUrl target;

  public EntryChanges(LogEntry entry, SvnUrl target) {
    this.entry = entry;
    this.target = target;
  }

  public long getRevision() {
    return entry.getRevision();
  }

  public List getChangedPaths() {
    return entry.getChanges();
  }
}
