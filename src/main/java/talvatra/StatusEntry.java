package talvatra;

/** A Local Changes row with its own status (a VersionedEntry), or else a folder to search. */
public class StatusEntry
{
  private final EntryKey key;

  public StatusEntry(EntryKey key)
  {
    this.key = key;
  }

  public EntryKey getKey()
  {
    return key;
  }

  public boolean isVersioned()
  {
    return false;
  }
}
