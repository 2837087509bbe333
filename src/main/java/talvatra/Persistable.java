package talvatra;

/** An object that reads itself from an XmlReader and writes itself to an XmlWriter. */
public interface Persistable {
  void read(XmlReader reader) throws PersistenceException;

  void write(XmlWriter writer) throws PersistenceException;
}
