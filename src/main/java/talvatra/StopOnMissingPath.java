/*
 * Log handler used by findOrigin. The first entry with a null path sets the shared flag to TRUE
 * and ends the walk by throwing StopLogException.
 */
package talvatra;

final class StopOnMissingPath implements EntryHandler
{
  final Holder flag;

  StopOnMissingPath(Holder flag)
  {
    this.flag = flag;
  }

  @Override
  public void onEntry(LogEntry entry)
  {
    if (entry.getPath() == null)
    {
      flag.set(Boolean.TRUE);
      throw new StopLogException();
    }
  }
}
