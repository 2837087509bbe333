package talvatra;

/** The side of a move a file can be on. */
public enum MoveColumns
{
  SOURCE, TARGET;

  /** A missing file may have moved away; an unversioned or ignored one may be where it went. */
  public static MoveColumns toEntry(EntryValue value)
  {
    return value == EntryValue.MISSING ? SOURCE : TARGET;
  }
}
