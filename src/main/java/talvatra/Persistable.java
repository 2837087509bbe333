package talvatra;

/** An object that reads itself from an XmlReader and writes itself to an XmlWriter. */
public interface Persistable {
  void addRejectedUrl(XmlReader reader) throws PersistenceException;

  void addRejectedUrl(XmlWriter writer) throws PersistenceException;
}
