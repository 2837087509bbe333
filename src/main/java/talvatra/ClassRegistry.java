/*
 * Maps classes to names and names to factories, filled by register. Registering a name again
 * replaces its factory; lookups of unknown names or classes return null.
 */
package talvatra;

import java.util.HashMap;
import java.util.Map;

public final class ClassRegistry implements Registry {
  private final Map names = new HashMap();
  private final Map factories = new HashMap();

  public void register(String name, Class type, PersistableFactory factory) {
    names.put(type, name);
    factories.put(name, factory);
  }

  @Override
  public String getName(Class type) {
    return (String) names.get(type);
  }

  @Override
  public PersistableFactory getFactory(String name) {
    return (PersistableFactory) factories.get(name);
  }
}
