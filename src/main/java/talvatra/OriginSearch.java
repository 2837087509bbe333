package talvatra;

/** The copy source of a location in one revision, as CopySourceResolver finds it. */
public final class OriginSearch {
  private final EntryChanges changes;

  public OriginSearch(EntryChanges changes) {
    this.changes = changes;
  }

  public UrlRevision findOrigin(SvnUrl url) {
    return CopySourceResolver.findCopySource(changes.getChangedPaths(), url);
  }
}
