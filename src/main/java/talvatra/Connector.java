package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A lane from a row's node to its parent's row, kept as the points it passes. A point is a row, a
 * column and a side: START where the lane comes into the row's centre from above, END where it
 * leaves it downwards. A lane is drawn as straight lines from point to joined point; it begins at
 * its source node (the first point). A cut lane (too long, or to an inactive parent) stops after a
 * few rows and comes back shortly before its target as a new piece: its first point is not joined,
 * and both ends of the gap are cut points.
 */
public class Connector {
  private final GraphNode to;
  private final boolean forward;
  private final List points = new ArrayList();
  private GraphNode from;
  private GraphNode start;
  private LineStyle style;
  private int tidied;

  public Connector(GraphNode from, GraphNode to, boolean forward) {
    this.from = from;
    this.to = to;
    this.forward = forward;
    start = from;
    points.add(new Point(from, from.getColumn(), Side.END, false));
  }

  public GraphNode getFrom() {
    return from;
  }

  public GraphNode getTo() {
    return to;
  }

  public Object getParentObject() {
    return to.getObject();
  }

  public LineStyle getStyle() {
    return style;
  }

  public void setStyle(LineStyle style) {
    this.style = style;
  }

  public List getPoints() {
    return Collections.unmodifiableList(points);
  }

  public void place(Vertex node, int column, Side side) {
    points.add(new Point((GraphNode) node, column, side, true));
  }

  /** Like place, for a point in another column than the last one: the lane bends to it. */
  public void extend(Vertex node, int column, Side side) {
    place(node, column, side);
  }

  /** Begins a new piece of a cut lane. */
  public void startAt(GraphNode node, int column, Side side) {
    points.add(new Point(node, column, side, false));
    start = node;
  }

  /** Marks where a cut lane comes back. */
  public void finishAt(GraphNode node, int column, Side side) {
    markCut(node, column, side, false);
  }

  /** Marks where a cut lane stops. */
  public void stopAt(GraphNode node, int column, Side side) {
    markCut(node, column, side, true);
  }

  /** The lane now continues from the given source, starting at the row next. */
  public void relink(GraphNode from, GraphNode next) {
    this.from = from;
    start = next;
  }

  /** The column of the newest point. */
  public int getColumn() {
    return last().column;
  }

  /** The row where the current piece of the lane starts. */
  public int getIndex() {
    return start.getIndex();
  }

  /** One more than the highest column this lane uses in the node's row, 0 if none. */
  public int height(GraphNode node) {
    int height = 0;
    for (int i = 0; i < points.size(); i++) {
      Point point = (Point) points.get(i);
      if (point.node == node)
        height = Math.max(height, point.column + 1);
    }
    return height;
  }

  /** Ends a row: points placed twice during it are merged. */
  public void update() {
    for (int i = Math.max(1, tidied); i < points.size(); i++) {
      Point previous = (Point) points.get(i - 1);
      Point point = (Point) points.get(i);
      if (previous.isAt(point.node, point.column, point.side)) {
        previous.cut |= point.cut;
        points.remove(i--);
      }
    }
    tidied = points.size();
  }

  @Override
  public String toString() {
    return from + (forward ? "->" : "~>") + to;
  }

  private void markCut(GraphNode node, int column, Side side, boolean joined) {
    if (!last().isAt(node, column, side))
      points.add(new Point(node, column, side, joined));
    last().cut = true;
  }

  private Point last() {
    return (Point) points.get(points.size() - 1);
  }

  public static final class Point {
    private final GraphNode node;
    private final int column;
    private final Side side;
    private final boolean joined;
    private boolean cut;

    Point(GraphNode node, int column, Side side, boolean joined) {
      this.node = node;
      this.column = column;
      this.side = side;
      this.joined = joined;
    }

    public GraphNode getNode() {
      return node;
    }

    public int getColumn() {
      return column;
    }

    /** Whether a line leads here from the point before. */
    public boolean isJoined() {
      return joined;
    }

    /** Whether the lane is cut here: it stops or comes back at this point. */
    public boolean isCut() {
      return cut;
    }

    boolean isAt(GraphNode node, int column, Side side) {
      return this.node == node && this.column == column && this.side == side;
    }

    @Override
    public String toString() {
      return node + ":" + column + (side == Side.START ? "s" : "e");
    }
  }
}
