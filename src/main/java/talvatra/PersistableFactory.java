/*
 * Makes an empty Persistable that Persistence then fills from the XML element it read.
 */
package talvatra;

public interface PersistableFactory {
  Persistable create();
}
