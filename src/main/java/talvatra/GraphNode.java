package talvatra;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A row's node in the log graph. Index is its row and column the lane it sits in, both -1 until the
 * layouter placed it; depth is the row's width in columns.
 */
public class GraphNode implements Vertex {
  private final Object object;
  private final List parents = new ArrayList();
  private final Collection connectors = new LinkedHashSet();
  private int index = -1;
  private int column = -1;
  private int depth;
  private Integer hint;

  public GraphNode(Object object) {
    this.object = object;
  }

  @Override
  public Object getObject() {
    return object;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getColumn() {
    return column;
  }

  public void setColumn(int column) {
    this.column = column;
  }

  @Override
  public int getDepth() {
    return depth;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }

  public Integer getHint() {
    return hint;
  }

  public void setHint(Integer hint) {
    this.hint = hint;
  }

  /** With first set, the parent goes before those added so far. */
  public void addParent(GraphNode parent, boolean first) {
    parents.add(first ? 0 : parents.size(), parent);
  }

  public List getParents() {
    return parents;
  }

  /** The connectors drawn in this row or ending at its node; adding one twice keeps one. */
  public void addConnector(Connector connector) {
    connectors.add(connector);
  }

  public Collection getConnectors() {
    return connectors;
  }

  @Override
  public String toString() {
    return String.valueOf(object);
  }
}
