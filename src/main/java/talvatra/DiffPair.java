package talvatra;

/** Two versions of a file to compare; the older one is shown on the left. */
public final class DiffPair {
  private final PathRevision older;
  private final PathRevision newer;

  public DiffPair(PathRevision older, PathRevision newer) {
    this.older = older;
    this.newer = newer;
  }

  public PathRevision getOlder() {
    return older;
  }

  public PathRevision getNewer() {
    return newer;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DiffPair && ((DiffPair) o).older.equals(older) && ((DiffPair) o).newer.equals(newer);
  }

  @Override
  public int hashCode() {
    return older.hashCode() * 31 + newer.hashCode();
  }

  @Override
  public String toString() {
    return older + " - " + newer;
  }
}
