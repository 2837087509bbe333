package talvatra;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/** What a cache entry holds: the repository's UUID, the head revision fetched, and the log entries by revision. */
public class EntryData implements Serializable {
  private final String uuid;
  private final TreeMap entries = new TreeMap();
  private long head = -1;

  public EntryData(String uuid) {
    this.uuid = uuid;
  }

  String getUuid() {
    return uuid;
  }

  long getHead() {
    return head;
  }

  TreeMap getEntries() {
    return entries;
  }

  /** Adds the entries fetched up to head, replacing those of the same revisions. */
  void add(List logEntries, long head) {
    for (Iterator i = logEntries.iterator(); i.hasNext();) {
      LogEntry entry = (LogEntry) i.next();
      entries.put(Long.valueOf(entry.getRevision()), entry);
    }
    this.head = Math.max(this.head, head);
  }
}
