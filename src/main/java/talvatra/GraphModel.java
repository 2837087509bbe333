/*
 * Supplies parents, activity flags, column hints and nodes for the layouter's objects.
 */
package talvatra;

import java.util.List;

public interface GraphModel {
  Vertex toConnector(Object object, NodeFactory factory);

  List getParents(Object o);

  boolean isActive(Object o);

  Integer getColumnHint(Object o);
}
