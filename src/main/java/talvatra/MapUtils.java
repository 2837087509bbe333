/*
 * Provides a reverse lookup that finds the keys of a map holding a given value.
 */
package talvatra;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MapUtils {
  /** The keys that map to the value. */
  public static Set select(Map map, Object value) {
    Set result = new HashSet();
    for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      // Comparators.equal decides each match. The result is a new HashSet, empty when no value
      // matches.
      if (Comparators.equal(entry.getValue(), value))
        result.add(entry.getKey());
    }
    return result;
  }
}
