package talvatra;

/** The root that labels are shown relative to: the log's URL. */
public final class RootHolder {
  private final RepositoryPath root;

  public RootHolder(RepositoryPath root) {
    this.root = root;
  }

  public RepositoryPath getRoot() {
    return root;
  }
}
