/*
 * Lays out graph rows incrementally: each layout call walks the rows not yet committed from top to
 * bottom, gives every node a column, creates connectors to its parents, routes them through a
 * ColumnTracker and then commits the processed rows. State persists across calls: the tracker's
 * previous row and previousColumns, connectors cut for spanning too many rows (first in pending by
 * row, then in nodeConnectors by target), and styles taken from and returned to the OpFactory.
 * Each row runs a fixed sequence from startLine to finishLine, because later steps read the
 * columns earlier ones produced.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LogGraphLayouter implements NodeFactory {
  private final ColumnTracker columns;
  private final OpFactory opFactory;
  private final GraphModel graphModel;

  /**
   * Connectors too long to draw directly, keyed by the row index at which resolvePending cuts
   * them, three rows after their start.
   */
  private final ConnectorMultiMap pending = ConnectorMultiMap.create();
  /**
   * Cut connectors keyed by their target node, drawn again once that target is four or three rows
   * ahead.
   */
  private final ConnectorMultiMap nodeConnectors = ConnectorMultiMap.create();

  private final LayoutSettings settings;
  private final PositionProvider indexer;

  /**
   * Target-to-column map returned by the last finishLine; empty before the first row.
   */
  private Map previousColumns = new HashMap();

  public LogGraphLayouter(@NotNull GraphModel graphModel, @NotNull LayoutSettings settings, @NotNull PositionProvider indexer) {
    this.settings = settings;
    this.indexer = indexer;

    columns = new ColumnTracker();
    opFactory = settings.getOpFactory();
    this.graphModel = graphModel;
  }

  /**
   * Called back through graphModel.toConnector(..., this) to make the node for an object.
   */
  @Override
  public GraphNode createNode(Object object) {
    return new GraphNode(object);
  }

  public void layout(@NotNull LineCollection lineCollection, boolean isFullLayout) {
    int commitedElements = lineCollection.getCommittedLines().size();
    List allLines = lineCollection.getLines();
    // Only rows after the committed prefix are processed; their indexes continue from the
    // committed count.
    List lines = new ArrayList(allLines.subList(commitedElements, allLines.size()));

    int lineCount = lines.size();
    for (int i = 0; i < lineCount; i++) {
      GraphNode lineNode = (GraphNode) ((LayoutRow) lines.get(i)).getNode();
      lineNode.setIndex(commitedElements + i);
    }

    // unless a full layout is requested, the last lines stay uncommitted
    final List newLines = new ArrayList(isFullLayout ? lines : lines.subList(0, Math.max(0, lines.size() - 6 - 1)));
    int newLineCount = newLines.size();
    for (int i = 0; i < newLineCount; i++) {
      GraphNode node = (GraphNode) ((LayoutRow) newLines.get(i)).getNode();
      Object object = node.getObject();

      // A node that an incoming connector targets takes that connector's column; any other node
      // takes the lowest column no incoming connector uses.
      node.setColumn(nextFreeColumn(node, previousColumns));
      columns.startLine(node);

      // Snapshot taken before this row's edits, used to find parents already being drawn to and to
      // release the styles of connectors that end here.
      final List oldActiveConnectors = columns.getConnectors(false);

      // The connector arriving at this node is freed from its column, and its style is kept for
      // the first new parent connector.
      Connector connector = columns.findConnector(node);
      LineStyle style = null;
      if (connector != null) {
        columns.stopConnector(connector);
        style = connector.getStyle();
      }

      for (Iterator iterator = graphModel.getParents(object).iterator(); iterator.hasNext();) {
        node.addParent((GraphNode) graphModel.toConnector(iterator.next(), this), false);
      }

      List parents = graphModel.getParents(object);
      // Parents whose object is already the parent object of an active connector are relinked
      // later instead of getting a second connector.
      Map<Object, Connector> connectors = mapNodesToConnectors(parents, oldActiveConnectors);

      ArrayList parentsToRelink = new ArrayList(connectors.keySet());
      List newParents = new ArrayList(parents);

      newParents.removeAll(connectors.keySet());

      // Runs before the parent loops so parents carry the hints that the move loop and
      // findFreeColumn read.
      reserveColumn(node);
      GraphNode nextNode = nodeAt(i, 1, lines);
      final Object nextObject = nextNode != null ? nextNode.getObject() : null;
      // order is the next row's position; a free column is reserved for it below only when that
      // next object has no parents.
      final Integer order = nextObject != null ? indexer.getPosition(nextObject) : null;
      final boolean selectedHasParent = nextNode != null && graphModel.getParents(nextObject).size() > 0;

      for (Iterator iterator = newParents.iterator(); iterator.hasNext();) {
        Object parentObject = iterator.next();
        GraphNode to = (GraphNode) graphModel.toConnector(parentObject, this);

        boolean canConnect = canConnect(node, to);
        Connector newConnector = connect(node, to, canConnect);
        // A connector to an inactive parent, or to one at least maxGap rows away, is cut: pending
        // makes resolvePending stop it three rows below this one.
        if (!canConnect) {
          pending.put(node.getIndex() + 3, newConnector);
        }

        if (connector == null) {
          connector = newConnector;
        }

        // Only the first new connector inherits the incoming style, with one extra reservation
        // taken for it on the OpFactory.
        if (style != null) {
          opFactory.reserve(style, 1);
          newConnector.setStyle(style);
          style = null;
        }

        columns.startConnector(newConnector, null);
      }

      // Every parent, new or relinked, must now have a connector in the row; those whose target
      // has a hint move to the column findFreeColumn returns, ignoring their own slot.
      for (Iterator iterator = parents.iterator(); iterator.hasNext();) {
        Object parentObject = iterator.next();
        GraphNode to = (GraphNode) graphModel.toConnector(parentObject, this);

        Connector parentConnector = (Connector) Assert.notNull(columns.findConnector(to));
        Integer hint = to.getHint();
        if (hint == null)
          continue;
        Integer free = findFreeColumn(hint, parentConnector);
        columns.moveConnector(parentConnector, free);
      }

      Integer freeColumn = null;
      // freeColumn is also passed to compactColumns so that slot is not filled again.
      if (order != null && !selectedHasParent) {
        freeColumn = findFreeColumn(order, null);
        columns.freeColumn(freeColumn);
      }

      // The remaining steps run in this order: cut pending connectors, compact, draw the row's
      // segments, restart cut connectors whose target is four rows ahead, style new connectors,
      // relink parents, join cut connectors to targets three rows ahead, update, then save the
      // row.
      resolvePending(node);
      columns.compactColumns(freeColumn);

      columns.extendConnectors(node, nextNode);
      
      endConnectors(nodeAt(i, 4, lines), nextNode, columns);

      assignOps(oldActiveConnectors, columns.getConnectors(false), opFactory);

      relinkParents(node, nextNode, connectors, parentsToRelink);

      startConnectors(node, nextNode, nodeAt(i, 3, lines), columns, previousColumns);

      columns.updateConnectors();
      previousColumns = columns.finishLine(node, nextNode);
    }

    // After all rows, each node's depth becomes the largest of its own depth and the heights its
    // connectors report for it.
    for (Iterator iterator = newLines.iterator(); iterator.hasNext();) {
      GraphNode n = (GraphNode) ((LayoutRow) iterator.next()).getNode();
      int depth = n.getDepth();

      for (Iterator iterator1 = n.getConnectors().iterator(); iterator1.hasNext();) {
        Connector lineConnector = (Connector) iterator1.next();
        depth = Math.max(depth, lineConnector.height(n));
      }

      n.setDepth(depth);
    }

    lineCollection.commit(newLines);
  }

  // returns the column in front of the first connector whose target has a larger hint than the given order
  private int findFreeColumn(@NotNull Integer order, Connector exclude) {
    // found tells whether the slot just before the stop was free or excluded; if so, that slot is
    // returned. Example: [A(hint 1), null, B(hint 5)] with order 3 gives 1, and [A(1), B(5)] also
    // gives 1, the position in front of B. A trailing free slot gives size - 1.
    List connectors = columns.getConnectors(true);

    boolean found = false;
    int i;
    for (i = 0; i < connectors.size(); i++) {
      Connector candidate = (Connector) connectors.get(i);
      if (candidate == null || candidate == exclude) {
        found = true;
        continue;
      }
      GraphNode to = (GraphNode) candidate.getTo();

      Integer candidateOrder = to.getHint();
      if (candidateOrder == null || Comparators.compare(order, candidateOrder) < 0)
        break;

      found = false;
    }

    return found ? i - 1 : i;
  }

  /**
   * The node's hint becomes its position when it has one, else its existing hint is kept. That
   * value then goes to the first parent as the smaller of the two hints, so hints flow down
   * first-parent chains; example: position 4 and parent hint 7 give the parent 4.
   */
  private void reserveColumn(GraphNode activeNode) {
    List parents = graphModel.getParents(activeNode.getObject());
    Integer order = indexer.getPosition(activeNode.getObject());
    if (order != null) {
      activeNode.setHint(order);
    } else {
      order = activeNode.getHint();
    }
    if (order == null)
      return;

    if (parents.size() > 0) {
      Object parent = parents.get(0);

      GraphNode to = (GraphNode) graphModel.toConnector(parent, this);

      Integer orderHint = to.getHint();
      if (orderHint == null) {
        to.setHint(order);
      } else {
        to.setHint(Math.min(orderHint.intValue(), order.intValue()));
      }
    }
  }

  /**
   * The source must have a column hint and, when the target has one too, the target's must be
   * strictly larger, else LayoutException carries both values; 5 and 5 throws.
   */
  private Connector connect(GraphNode from, GraphNode to, boolean forward) {
    Integer fromHint = (Integer) Assert.notNull(graphModel.getColumnHint(from.getObject()));
    Integer toHint = graphModel.getColumnHint(to.getObject());
    if (toHint != null && fromHint.intValue() >= toHint.intValue()) {
      throw new LayoutException(fromHint + "," + toHint);
    }

    return new Connector(from, to, forward);
  }

  /**
   * Each parent already reached gets a new connector from this node with the old style, entering
   * the next row at the old connector's current column or, if it left the row, at its recorded
   * column. The old connector is relinked to this node and the next node. nextNode is dereferenced
   * here, so it must be non-null.
   */
  private void relinkParents(GraphNode node, GraphNode nextNode, Map connectorsMap, List nodesToRelink) {
    for (Iterator iterator = nodesToRelink.iterator(); iterator.hasNext();) {
      Object objectToRelink = iterator.next();
      Connector oldConnector = (Connector) connectorsMap.get(objectToRelink);

      LineStyle style = (LineStyle) Assert.notNull(oldConnector.getStyle());
      Connector newConnector = connect(node, (GraphNode) graphModel.toConnector(objectToRelink, this), true);
      newConnector.setStyle(style);
      Integer oldColumn = columns.findColumn(oldConnector);
      if (oldColumn == null)
        oldColumn = oldConnector.getColumn();
      newConnector.extend(nextNode, oldColumn.intValue(), Side.START);
      oldConnector.relink(node, nextNode);

      node.addConnector(newConnector);
      nextNode.addConnector(newConnector);
      ((GraphNode) oldConnector.getTo()).addConnector(newConnector);
    }
  }

  /**
   * Connectors cut at this row leave the columns, end here in the column they recorded and are
   * filed under their target in nodeConnectors. The list is copied before the key is removed from
   * pending.
   */
  private void resolvePending(GraphNode node) {
    int depth = node.getIndex();
    List pendingConnectors = new ArrayList(pending.get(depth));
    if (pendingConnectors.isEmpty())
      return;

    pending.remove(depth);
    for (Iterator iterator = pendingConnectors.iterator(); iterator.hasNext();) {
      Connector pendingConnector = (Connector) iterator.next();
      columns.stopConnector(pendingConnector);
      int column = pendingConnector.getColumn();
      pendingConnector.place(node, column, Side.END);
      pendingConnector.stopAt(node, column, Side.END);

      nodeConnectors.put((GraphNode) pendingConnector.getTo(), pendingConnector);
    }
  }

  /**
   * For the node four rows ahead, each cut connector whose target has no connector in the row is
   * started afresh with no style (assignOps then gives it one) and drawn as a stub at the next
   * node in the column it received. Those whose target is still reached are left for
   * startConnectors.
   */
  private void endConnectors(GraphNode lookaheadNode, GraphNode nextNode, @NotNull ColumnTracker cols) {
    if (lookaheadNode == null)
      return;

    Assert.notNull(nextNode);

    ArrayList connectors = new ArrayList(nodeConnectors.get(lookaheadNode));

    for (Iterator iterator = connectors.iterator(); iterator.hasNext();) {
      Connector connector = (Connector) iterator.next();

      Vertex n = connector.getTo();

      Connector originalConnector = cols.findConnector(n);
      if (originalConnector != null)
        continue;

      connector.setStyle(null);
      cols.startConnector(connector, null);
      Integer column = (Integer) Assert.notNull(cols.findColumn(connector));

      connector.startAt(nextNode, column.intValue(), Side.START);
      connector.finishAt(nextNode, column.intValue(), Side.START);
      connector.place(nextNode, column.intValue(), Side.END);

      nodeConnectors.remove(lookaheadNode, connector);
    }
  }

  /**
   * For the node three rows ahead, each cut connector whose target is still reached by a row
   * connector gets a stub at this node in the lowest column the previous row left unused. It then
   * extends into that connector's column at the next node, takes its style and relinks it.
   * Example: previous columns {0, 1, 3} give the first stub column 2 and the second 4.
   */
  private void startConnectors(@NotNull GraphNode node, GraphNode nextNode, GraphNode lookaheadNode, ColumnTracker cols, Map prevColumns) {
    if (lookaheadNode == null)
      return;

    Assert.notNull(nextNode);

    Set occupiedColumns = new HashSet(prevColumns.values());

    int column = 0;
    ArrayList connectors = new ArrayList(nodeConnectors.get(lookaheadNode));
    for (Iterator iterator = connectors.iterator(); iterator.hasNext();) {
      Connector connector = (Connector) iterator.next();

      Vertex n = connector.getTo();

      Connector originalConnector = cols.findConnector(n);
      if (originalConnector == null)
        continue;

      while (occupiedColumns.contains(column)) {
        column++;
      }

      connector.startAt(node, column, Side.START);
      connector.finishAt(node, column, Side.START);
      connector.place(node, column, Side.END);

      Integer originalColumn = cols.findColumn(originalConnector);
      if (originalColumn == null)
        originalColumn = originalConnector.getColumn();
      connector.extend(nextNode, originalColumn.intValue(), Side.START);
      connector.setStyle(originalConnector.getStyle());

      originalConnector.relink((GraphNode) connector.getFrom(), nextNode);

      column++;

      node.addConnector(connector);
      nextNode.addConnector(connector);
      lookaheadNode.addConnector(connector);

      nodeConnectors.remove(lookaheadNode, connector);
    }
  }

  private boolean canConnect(GraphNode from, GraphNode to) {
    // The long cast keeps index + maxGap from overflowing. Example: index 10 and maxGap 5 accept
    // active targets with indexes up to 14.
    return graphModel.isActive(to.getObject()) && to.getIndex() < (long) from.getIndex() + settings.getMaxGap();
  }

  private static GraphNode nodeAt(int pos, int offs, @NotNull List nodes) {
    // Node offs rows below pos in nodes, or null past the end.
    return pos + offs < nodes.size() ? (GraphNode) ((LayoutRow) nodes.get(pos + offs)).getNode() : null;
  }

  private static int nextFreeColumn(GraphNode n, Map nodes2Columns) {
    // Example: the map {A: 0, B: 2} gives 1 for a node not in the map.
    Integer knownColumn = (Integer) nodes2Columns.get(n);
    if (knownColumn != null)
      return knownColumn.intValue();

    Set occupiedColumns = new HashSet();
    for (Iterator iterator = nodes2Columns.keySet().iterator(); iterator.hasNext();) {
      GraphNode node = (GraphNode) iterator.next();
      occupiedColumns.add(nodes2Columns.get(node));
    }

    int column = 0;
    while (occupiedColumns.contains(column)) {
      column++;
    }

    return column;
  }

  /**
   * For each parent, finds the first active connector whose parent object is that same instance. A
   * parent listed twice matches the same connector again and trips the Assert.
   */
  private static Map mapNodesToConnectors(List parents, List activeConnectors) {
    Map result = new HashMap();
    for (Iterator iterator = parents.iterator(); iterator.hasNext();) {
      Object parent = iterator.next();
      for (Iterator iterator2 = activeConnectors.iterator(); iterator2.hasNext();) {
        Connector activeConnector = (Connector) iterator2.next();

        Object from = activeConnector.getParentObject();
        if (from != parent)
          continue;
        Assert.isTrue(result.put(from, activeConnector) == null);
        break;
      }
    }
    return result;
  }

  /**
   * New connectors lacking a style get one from the OpFactory based on their neighbours. The left
   * neighbour always has a style by then because the loop styles left to right, which is what the
   * Assert relies on. Afterwards, each connector active at row start but absent now releases its
   * style.
   */
  private static void assignOps(List connectors, List newConnectors, OpFactory opFactory) {
    for (int i = 0; i < newConnectors.size(); i++) {
      Connector newConnector = (Connector) newConnectors.get(i);

      LineStyle style = newConnector.getStyle();
      if (style == null) {
        List neighbourOps = new ArrayList();
        if (i > 0) {
          neighbourOps.add((LineStyle) Assert.notNull(((Connector) newConnectors.get(i - 1)).getStyle()));
        }
        if (i < newConnectors.size() - 1) {
          LineStyle neighbourOp = ((Connector) newConnectors.get(i + 1)).getStyle();
          if (neighbourOp != null)
            neighbourOps.add(neighbourOp);
        }

        newConnector.setStyle(opFactory.create(neighbourOps));
      }
    }

    Set removedConnectors = new HashSet(connectors);
    removedConnectors.removeAll(newConnectors);

    for (Iterator iterator = removedConnectors.iterator(); iterator.hasNext();) {
      Connector removedConnector = (Connector) iterator.next();
      opFactory.release((LineStyle) Assert.notNull(removedConnector.getStyle()));
    }
  }
}
