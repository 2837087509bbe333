package talvatra;

/** A row of the log table: one log entry and its graph node. */
public class LogRow implements LayoutRow {
  private final LogEntry entry;
  private final Vertex node;

  public LogRow(LogEntry entry, Vertex node) {
    this.entry = entry;
    this.node = node;
  }

  public LogEntry getEntry() {
    return entry;
  }

  @Override
  public Vertex getNode() {
    return node;
  }
}
