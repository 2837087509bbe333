package talvatra;

/** The working-copy status of a file that may be part of a move. */
public enum EntryValue
{
  MISSING, UNVERSIONED, IGNORED
}
