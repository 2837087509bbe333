package talvatra;

import java.util.Iterator;
import java.util.List;

/** Text forms of lanes: one connector for the layout log, and one laid-out row of the log graph. */
public final class ConnectorFormatter {
  public static String format(Connector connector) {
    return connector + "@" + connector.getColumn() + ":" + connector.getStyle();
  }

  /**
   * The row of the node as text, two characters per column: '*' the node, '|' a lane through the
   * row, '.' where a cut lane stops or comes back, '\' and '/' a lane moving right or left between
   * this row and the one below or above. Empty while the row is not laid out.
   */
  public static String formatRow(GraphNode node) {
    StringBuilder line = new StringBuilder();
    if (node.getColumn() < 0)
      return "";
    int row = node.getIndex();
    for (Iterator iterator = node.getConnectors().iterator(); iterator.hasNext();) {
      List points = ((Connector) iterator.next()).getPoints();
      for (int i = 0; i < points.size(); i++) {
        Connector.Point point = (Connector.Point) points.get(i);
        if (point.getNode() == node && (point.isCut() || !isCutAt(line, 2 * point.getColumn())))
          put(line, 2 * point.getColumn(), point.isCut() ? '.' : '|');
        if (i == 0 || !point.isJoined())
          continue;
        Connector.Point previous = (Connector.Point) points.get(i - 1);
        int from = previous.getColumn();
        int to = point.getColumn();
        if (from == to)
          continue;
        // the lane moves between the centres of two rows: this row draws its half of the way
        if (previous.getNode().getIndex() == row && point.getNode().getIndex() == row + 1)
          put(line, to > from ? 2 * from + 1 : 2 * from - 1, to > from ? '\\' : '/');
        else if (previous.getNode().getIndex() == row - 1 && point.getNode() == node)
          put(line, to > from ? 2 * to - 1 : 2 * to + 1, to > from ? '\\' : '/');
      }
    }
    put(line, 2 * node.getColumn(), '*');
    int end = line.length();
    while (end > 0 && line.charAt(end - 1) == ' ')
      end--;
    return line.substring(0, end);
  }

  private static boolean isCutAt(StringBuilder line, int position) {
    return position < line.length() && line.charAt(position) == '.';
  }

  private static void put(StringBuilder line, int position, char c) {
    while (line.length() <= position)
      line.append(' ');
    line.setCharAt(position, c);
  }
}
