package talvatra;

/** Names the classes that are persisted, and makes them again from their names. */
public interface Registry {
  String getName(Class type);

  PersistableFactory getFactory(String name);
}
