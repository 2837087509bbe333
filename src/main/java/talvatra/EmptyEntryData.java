package talvatra;

/** No cached information; putting it into the store removes the entry's cache. */
public final class EmptyEntryData extends EntryData {
  public EmptyEntryData() {
    super(null);
  }
}
