package talvatra;

/** A file with its working-copy status, as SimilarityUtils.collect found it. */
public final class VersionedEntry extends StatusEntry
{
  private final EntryValue status;

  public VersionedEntry(EntryKey key, EntryValue status)
  {
    super(key);
    this.status = status;
  }

  public MoveColumns getValue()
  {
    return MoveColumns.toEntry(status);
  }

  @Override
  public boolean isVersioned()
  {
    return true;
  }
}
