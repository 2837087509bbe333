package talvatra;

/** What a missing file is compared by: its pristine (BASE) text. */
public enum CompareMode
{
  PRISTINE
}
