package talvatra;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The log graph over the listed entries, newest first. Each entry belongs to the line of history
 * of its top folder (/trunk, /branches/x, /tags/x); its parent is the next older entry whose path
 * is the same as, above or below that line, and where the entry copied its path from elsewhere
 * (a branch made from trunk), the next entry at or before the copy source on the source's line.
 */
public class LogGraphModel implements GraphModel, PositionProvider {
  private final List entries;
  private final Map rows = new IdentityHashMap();
  private final Map positions = new IdentityHashMap();
  private final Map parents = new IdentityHashMap();
  private final Map nodes = new IdentityHashMap();

  public LogGraphModel(List entries) {
    this.entries = entries;
    Map lines = new HashMap();
    for (int i = 0; i < entries.size(); i++) {
      LogEntry entry = (LogEntry) entries.get(i);
      rows.put(entry, Integer.valueOf(i));
      RepositoryPath path = entry.getPath();
      if (path == null || path.getParent() == null)
        continue;
      RepositoryPath line = lineOf(path);
      Integer position = (Integer) lines.get(line);
      if (position == null) {
        position = Integer.valueOf(lines.size());
        lines.put(line, position);
      }
      positions.put(entry, position);
    }
  }

  /** One row per entry, each with the entry's node. */
  public LineCollection createLines(NodeFactory factory) {
    LineCollection lines = new LineCollection();
    for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
      LogEntry entry = (LogEntry) iterator.next();
      lines.addLine(new LogRow(entry, toConnector(entry, factory)));
    }
    return lines;
  }

  @Override
  public Vertex toConnector(Object object, NodeFactory factory) {
    Vertex node = (Vertex) nodes.get(object);
    if (node == null) {
      node = factory.createNode(object);
      nodes.put(object, node);
    }
    return node;
  }

  @Override
  public List getParents(Object o) {
    List result = (List) parents.get(o);
    if (result == null) {
      result = findParent((LogEntry) o);
      parents.put(o, result);
    }
    return result;
  }

  @Override
  public boolean isActive(Object o) {
    return rows.containsKey(o);
  }

  @Override
  public Integer getColumnHint(Object o) {
    return (Integer) rows.get(o);
  }

  @Override
  public Integer getPosition(Object o) {
    return (Integer) positions.get(o);
  }

  private List findParent(LogEntry entry) {
    RepositoryPath path = entry.getPath();
    if (path == null)
      return Collections.EMPTY_LIST;
    long revision = entry.getRevision();
    PathRevision copyFrom = getCopySource(entry, path);
    if (copyFrom != null) {
      path = copyFrom.getPath();
      revision = copyFrom.getRevision();
    }
    RepositoryPath line = lineOf(path);
    for (int i = ((Integer) rows.get(entry)).intValue() + 1; i < entries.size(); i++) {
      LogEntry older = (LogEntry) entries.get(i);
      RepositoryPath olderPath = older.getPath();
      if (older.getRevision() <= revision && olderPath != null && (olderPath.contains(line) || line.contains(olderPath)))
        return Collections.singletonList(older);
    }
    return Collections.EMPTY_LIST;
  }

  private static PathRevision getCopySource(LogEntry entry, RepositoryPath path) {
    for (Iterator iterator = entry.getChanges().iterator(); iterator.hasNext();) {
      ChangedPath change = (ChangedPath) iterator.next();
      if (change.getCopyFrom() != null && change.getPath().equals(path))
        return change.getCopyFrom();
    }
    return null;
  }

  // /trunk, /branches/x, /tags/x, or the first folder of another layout; the root stays the root
  private static RepositoryPath lineOf(RepositoryPath path) {
    String[] names = path.getDisplayString().substring(1).split("/");
    String line = "/" + names[0];
    if (names.length > 1 && (names[0].equals("branches") || names[0].equals("tags")))
      line += "/" + names[1];
    return RepositoryPath.create(path.getRoot(), line);
  }
}
