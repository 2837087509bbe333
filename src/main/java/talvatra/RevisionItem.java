package talvatra;

/** A changed path together with the log entry that changed it. */
public interface RevisionItem {
  RepositoryPath getPath();

  LogEntry getContext();
}
