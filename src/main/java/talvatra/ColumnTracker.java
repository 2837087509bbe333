/*
 * Tracks which connector occupies each column while one row of the graph is laid out, and carries
 * the row's final column list into the next row. A row starts with startLine, which seeds the
 * working list from the previous row's connectors. The start, stop, move, free and compact calls
 * then edit that list, and extendConnectors and updateConnectors draw the segments. finishLine
 * attaches connectors to the nodes, saves the list and returns a target-to-column map. The working
 * list is non-null only between startLine and finishLine, and most calls assert it, so they must
 * come in that order; free columns are null slots that keep later connectors at their positions.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ColumnTracker {
    private static final Logger log = LoggerFactory.getLogger("sc.vcs.loggraph.layout");
    /**
     * Connectors of the last finished row, indexed by column with nulls for free columns; empty
     * before the first row.
     */
    private List previousConnectors = new ArrayList();
    /**
     * Working list of ColumnEntry or null for the current row; null outside a startLine/finishLine
     * pair.
     */
    private List columns;

    public ColumnTracker() {
    }

    /**
     * Connectors in column order. With includeNulls the free slots stay as nulls so list indexes
     * equal column numbers; otherwise they are dropped and positions shift.
     */
    public List getConnectors(boolean includeNulls) {
        Assert.notNull(columns);
        List result = new ArrayList();
        for (Iterator iterator = columns.iterator(); iterator.hasNext(); ) {
            ColumnEntry entry = (ColumnEntry) iterator.next();
            if (entry == null) {
                if (includeNulls)
                    result.add(null);
            } else
                result.add(entry.getConnector());
        }
        return result;
    }

    public void startLine(GraphNode activeNode) {
        if (log.isDebugEnabled())
            log.debug("Starting line " + activeNode);

        Assert.isTrue(columns == null);
        columns = new ArrayList();
        // Each carried-over connector remembers the column it had at row start and is marked not
        // fixed, which extendConnectors reads as not new.
        for (int i = 0, previousConnectorsSize = previousConnectors.size(); i < previousConnectorsSize; i++) {
            Connector c = (Connector) previousConnectors.get(i);
            columns.add(c != null ? new ColumnEntry(c, i, false) : null);
        }

        logColumns();
    }

    public void stopConnector(@NotNull Connector connector) {
        if (log.isDebugEnabled())
            log.debug("Stopping connector " + connector);

        Assert.notNull(columns);

        ColumnEntry entry = findEntry(connector);
        Assert.isTrue(entry != null);
        // Setting null rather than removing keeps every later connector in its column;
        // compactColumns may close the gap later.
        columns.set(columns.indexOf(entry), null);

        logColumns();
    }

    /**
     * Opens a free slot at index by inserting a null and shifting later entries right, unless that
     * slot is already free. An index greater than the list size makes ArrayList.add throw.
     */
    public void freeColumn(int index) {
        if (log.isDebugEnabled())
            log.debug("Free first column");

        Assert.notNull(columns);
        if (columns.size() > index) {
            if (columns.get(index) == null) {
                return;
            }
        }
        columns.add(index, null);
        logColumns();
    }

    public void startConnector(@NotNull Connector connector, Integer order) {
        if (log.isDebugEnabled())
            log.debug("Starting connector " + connector);

        Assert.notNull(columns);
        // A connector from the previous row that ends at this connector's source lets the new one
        // continue in that column; otherwise it goes to the first free slot with no remembered
        // column.
        Connector previousConnector = findPreviousConnector(connector.getFrom());
        if (previousConnector != null) {
            placeConnector(connector, previousConnector, order);
        } else {
            insertAt(new ColumnEntry(connector, null, true), order);
        }

        logColumns();
    }

    public void moveConnector(@NotNull Connector originalConnector, @NotNull Integer newColumn) {
        // Removing shifts later entries left before reinserting, so newColumn counts positions
        // after the removal. Unlike most calls, this one neither asserts an open row nor logs.
        ColumnEntry originalEntry = (ColumnEntry) Assert.notNull(findEntry(originalConnector));
        columns.remove(originalEntry);

        insertAt(originalEntry, newColumn);
    }

    // moves entries left into empty columns unless they would leave their original column or fill the free column
    public void compactColumns(Integer freeColumn) {
        if (log.isDebugEnabled())
            log.debug("Compacting columns");

        Assert.notNull(columns);

        // Starts at 1 because slot 0 has nowhere further left to go.
        for (int i = 1; i < columns.size(); ++i) {
            ColumnEntry entry = (ColumnEntry) columns.get(i);
            // After a move, i -= 2 plus the loop increment revisits the moved entry at i - 1,
            // which can be 0; the i == 0 check keeps get(i - 1) from reading index -1.
            if (entry == null || i == 0) {
                continue;
            }
            ColumnEntry previousEntry = (ColumnEntry) columns.get(i - 1);
            if (previousEntry != null) {
                continue;
            }

            Integer entryColumn = entry.getColumn();
            // Example: [null, A] with A's remembered column null and freeColumn null moves A to
            // slot 0, and the revisit then skips slot 0. An entry remembered at column 2 sitting
            // at slot 3 moves to 2 and then, because 2 <= 2, on to 1 if that slot is free.
            if (entryColumn == null || entryColumn.intValue() <= i) {
                if (freeColumn == null || freeColumn.intValue() != i - 1) {
                    columns.set(i - 1, entry);
                    columns.set(i, null);
                    i -= 2;
                }
            }
        }

        // Trailing free slots are dropped so the saved row has no empty columns on the right.
        while (columns.size() > 0 && columns.get(columns.size() - 1) == null) {
            columns.remove(columns.size() - 1);
        }

        logColumns();
    }

    public Map finishLine(@NotNull GraphNode activeNode, GraphNode nextNode) {
        Assert.notNull(columns);

        // The active node gets both the connectors that entered the row and those leaving it; the
        // next node gets the leaving ones. attachAll skips a null nextNode.
        attachAll(previousConnectors, activeNode);
        attachAll(toConnectors(columns), activeNode);
        attachAll(toConnectors(columns), nextNode);

        // Nulls are kept so buildNodeMap can check that each connector's recorded column equals
        // its slot.
        previousConnectors = toConnectors(columns);
        columns = null;

        return buildNodeMap();
    }

    /**
     * Returns the first connector in the current row whose target is exactly this vertex, or null.
     */
    public Connector findConnector(@NotNull Vertex node) {
        Assert.notNull(columns);

        for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
            ColumnEntry entry = (ColumnEntry) iterator.next();
            if (entry == null) {
                continue;
            }
            Connector connector = entry.getConnector();
            if (connector.getTo() == node) {
                return connector;
            }
        }

        return null;
    }

    /**
     * Slot index of the entry holding exactly this connector, or null when it is not in the row.
     */
    public Integer findColumn(@NotNull Connector connector) {
        Assert.isTrue(columns != null);
        for (int i = 0, columnsSize = columns.size(); i < columnsSize; i++) {
            ColumnEntry entry = (ColumnEntry) columns.get(i);
            if (entry != null && entry.getConnector() == connector)
                return i;
        }
        return null;
    }

    /**
     * For each occupied slot i, a connector still in its remembered column only gets place at the
     * next node in column i. One that moved first gets place at the active node in its old column
     * with Side.END (carried-over entries only), then extend into column i at the next node. New
     * entries without a remembered column use their source's depth instead.
     */
    public void extendConnectors(@NotNull Vertex activeNode, Vertex nextNode) {
        if (log.isDebugEnabled()) {
            log.debug("Extend connectors " + activeNode.getObject() + " -> " + (nextNode != null ? nextNode.getObject() : null));
        }

        for (int i = 0, columnsSize = columns.size(); i < columnsSize; i++) {
            ColumnEntry entry = (ColumnEntry) columns.get(i);
            if (entry == null)
                continue;

            Integer originalColumn = entry.getColumn();
            boolean isNew = entry.isFixed();
            Connector activeConnector = entry.getConnector();

            if (originalColumn == null) {
                Assert.isTrue(isNew);
                originalColumn = activeConnector.getFrom().getDepth();
            }

            if (originalColumn.intValue() == i) {
                if (nextNode != null)
                    activeConnector.place(nextNode, i, Side.START);
            } else {
                if (!isNew)
                    activeConnector.place(activeNode, originalColumn.intValue(), Side.END);
                if (nextNode != null)
                    activeConnector.extend(nextNode, i, Side.START);
            }
        }

        logColumns();
    }

    /**
     * Calls update on every connector still in the row, skipping free slots.
     */
    public void updateConnectors() {
        for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
            ColumnEntry entry = (ColumnEntry) iterator.next();
            if (entry == null) {
                continue;
            }
            entry.getConnector().update();
        }
    }

    /**
     * First connector of the previous row, by identity, whose target is node; null if none.
     */
    private Connector findPreviousConnector(Vertex node) {
        for (Iterator iterator = previousConnectors.iterator(); iterator.hasNext();) {
            Connector conn = (Connector) iterator.next();
            if (conn == null || conn.getTo() != node)
                continue;
            return conn;
        }

        return null;
    }

    /**
     * With a desired column, a position past the end appends, a free slot is filled and an
     * occupied one is pushed right. Without one, the first free slot is filled, else the entry is
     * appended. Example: [A, null, B] with null gives [A, N, B]; with 2 it gives [A, null, N, B].
     */
    private void insertAt(@NotNull ColumnEntry newEntry, Integer desiredColumn) {
        if (desiredColumn != null) {
            int column = desiredColumn.intValue();
            if (column >= columns.size()) {
                columns.add(newEntry);
            } else {
                if (columns.get(column) == null) {
                    columns.set(column, newEntry);
                } else
                    columns.add(column, newEntry);
            }
            return;
        }

        for (int i = 0, columnsSize = columns.size(); i < columnsSize; i++) {
            ColumnEntry col = (ColumnEntry) columns.get(i);
            if (col != null)
                continue;

            columns.set(i, newEntry);
            return;
        }

        columns.add(newEntry);
    }

    // tries to keep the new connector in the column of the connector it continues
    private void placeConnector(Connector connectorToPlace, Connector previousConnector, Integer desiredColumn) {
        // Column the incoming connector occupied in the previous row, which may lie beyond the now
        // shorter working list.
        int column = previousConnector.getColumn();

        if (column >= columns.size())
            insertConnector(connectorToPlace);
        else {
            ColumnEntry entry = (ColumnEntry) columns.get(column);
            // That slot is free and no position was requested, so the new connector simply takes
            // it.
            if (desiredColumn == null && entry == null) {
                ColumnEntry newEntry = new ColumnEntry(connectorToPlace, column, true);
                columns.set(column, newEntry);
            } else if (desiredColumn != null) {
                int col = desiredColumn.intValue();
                // With a requested position, a free old slot is removed first, and the target
                // shifts down by one if the removed slot lay before it. Example: [null, X, Y], old
                // column 0, desired 2: col becomes 1, the list becomes [X, Y] and the result is
                // [X, N, Y].
                if (entry == null) {
                    if (column < col)
                        col--;
                    columns.remove(column);
                }

                ColumnEntry newEntry = new ColumnEntry(connectorToPlace, column, true);
                columns.add(Math.min(col, columns.size()), newEntry);
            } else {
                insertConnector(connectorToPlace);
            }
        }
    }

    /**
     * Places conn next to the first entry that starts at the same source vertex. It tries the free
     * slot to that entry's left, then the free slot to its right, then pushes in right after it
     * when the next entry's remembered column is at most i + 1, and otherwise appends at the end.
     * New entries remember the sibling's slot i, and without such a sibling LayoutStateException
     * is thrown.
     */
    private void insertConnector(Connector conn) {
        int entriesSize = columns.size();
        for (int i = 0; i < entriesSize; i++) {
            ColumnEntry entry = (ColumnEntry) columns.get(i);
            if (entry == null || entry.getConnector().getFrom() != conn.getFrom())
                continue;

            if (i > 0 && columns.get(i - 1) == null) {
                columns.set(i - 1, new ColumnEntry(conn, i, true));
                return;
            }
            if (i < entriesSize - 1) {
                ColumnEntry nextEntry = (ColumnEntry) columns.get(i + 1);
                if (nextEntry == null) {
                    columns.set(i + 1, new ColumnEntry(conn, i, true));
                    return;
                }
                // The following entry must have a remembered column here; the Assert fails
                // otherwise.
                if (((Integer) Assert.notNull(nextEntry.getColumn())).intValue() <= i + 1) {
                    columns.add(i + 1, new ColumnEntry(conn, i, true));
                    return;
                }
            }

            columns.add(new ColumnEntry(conn, i, true));
            return;
        }

        throw new LayoutStateException();
    }

    /**
     * Maps each target vertex of the finished row to its column. It throws LayoutStateException
     * with a dump when a connector's recorded column differs from its slot, and asserts that no
     * two connectors share a target.
     */
    private Map buildNodeMap() {
        Map result = new HashMap();
        for (int i = 0, previousConnectorsSize = previousConnectors.size(); i < previousConnectorsSize; i++) {
            Connector conn = (Connector) previousConnectors.get(i);
            if (conn == null)
                continue;
            int c = conn.getColumn();
            if (c != i)
                throw new LayoutStateException(i + "!=" + c + ": " + dump());

            Assert.isTrue(result.put(conn.getTo(), conn.getColumn()) == null);
        }
        return result;
    }

    @Nullable
    private ColumnEntry findEntry(Connector originalConnector) {
        for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
            ColumnEntry e = (ColumnEntry) iterator.next();
            if (e == null || e.getConnector() != originalConnector) {
                continue;
            }
            return e;
        }

        return null;
    }

    /**
     * One line per saved slot: the index, then the connector, its column and its index, or nothing
     * after the index for a free slot.
     */
    private String dump() {
        StringBuilder b = new StringBuilder();
        for (int i = 0, previousConnectorsSize = previousConnectors.size(); i < previousConnectorsSize; i++) {
            Connector n = (Connector) previousConnectors.get(i);
            b.append(i);
            b.append(": ");
            if (n == null) {
                b.append("\n");
                continue;
            }

            b.append(n);
            b.append(",");
            b.append(n.getColumn());
            b.append(",");
            b.append(n.getIndex());
            b.append("\n");
        }

        return b.toString();
    }

    /**
     * Builds the trace only when enabled; each slot prints NULL or the formatted connector with
     * its remembered column and + for fixed or - otherwise, joined by |.
     */
    private void logColumns() {
        if (!log.isTraceEnabled())
            return;

        StringBuilder result = new StringBuilder();
        for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
            ColumnEntry entry = (ColumnEntry) iterator.next();

            if (entry == null) {
                result.append("NULL");
            } else {
                Connector connector = entry.getConnector();
                result.append(ConnectorFormatter.format(connector) + "(" + entry.getColumn() + "," + (entry.isFixed() ? "+" : "-") + ")");
            }
            if (iterator.hasNext())
                result.append("|");
        }
        log.trace("    " + result);
    }

    private static void attachAll(@NotNull List connectors, GraphNode node) {
        if (node == null) {
            return;
        }

        for (Iterator iterator = connectors.iterator(); iterator.hasNext();) {
            Connector conn = (Connector) iterator.next();
            if (conn == null)
                continue;

            node.addConnector(conn);
        }
    }

    /**
     * Keeps nulls in place so the result lines up slot for slot with entries.
     */
    private static List toConnectors(List entries) {
        List result = new ArrayList();
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            ColumnEntry entry = (ColumnEntry) iterator.next();
            result.add(entry != null ? entry.getConnector() : null);
        }
        return result;
    }
}
