package talvatra;

import java.util.HashMap;
import java.util.Map;

/** A map that also finds the key of a value. */
public final class BidirectionalMap extends HashMap {
  private final Map keys = new HashMap();

  @Override
  public Object put(Object key, Object value) {
    Object old = super.put(key, value);
    if (old != null)
      keys.remove(old);
    keys.put(value, key);
    return old;
  }

  public Object getKey(Object value) {
    return keys.get(value);
  }
}
