package talvatra;

/** Told of each item an update touched; incoming is false where it was skipped or conflicted. */
public interface UpdateListener {
  void onItem(LocalPath item, UpdateMode contentsStatus, long newerRevision, boolean incoming);
}
