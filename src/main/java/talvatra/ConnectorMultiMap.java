/*
 * Files connectors under keys in lists kept in insertion order, duplicates allowed; a key's list
 * is made on its first put and dropped once its last connector is removed.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Key to the list of connectors filed under it. */
public class ConnectorMultiMap {
  private final Map map = new HashMap();

  public static ConnectorMultiMap create() {
    return new ConnectorMultiMap();
  }

  public List get(Object key) {
    List list = (List) map.get(key);
    // A read-only view of the live list, so it shows later puts to the same key; never null.
    return list != null ? Collections.unmodifiableList(list) : Collections.EMPTY_LIST;
  }

  public void put(Object key, Connector connector) {
    List list = (List) map.get(key);
    if (list == null) {
      list = new ArrayList();
      map.put(key, list);
    }
    list.add(connector);
  }

  public void remove(Object key) {
    map.remove(key);
  }

  public void remove(Object key, Connector connector) {
    List list = (List) map.get(key);
    if (list == null)
      return;
    list.remove(connector);
    if (list.isEmpty())
      map.remove(key);
  }
}
