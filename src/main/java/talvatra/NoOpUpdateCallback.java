/*
 * Update listener whose onItem does nothing, so per-item reports from the update command are
 * discarded.
 */
package talvatra;

class NoOpUpdateCallback implements UpdateListener {
  final UpdateRevisionOperation operation;

  NoOpUpdateCallback(final UpdateRevisionOperation operation) {
    this.operation = operation;
  }

  @Override
  public void onItem(final LocalPath item, final UpdateMode contentsStatus, final long newerRevision, final boolean incoming) {
  }
}
