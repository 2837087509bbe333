package talvatra;

/**
 * A local path together with its repository path.
 */
public class RevisionedPath {
  /**
   * Despite its name, revision holds a repository path, and getRevision returns that path.
   */
  private final LocalPath path;
  private final RepositoryPath revision;

  public RevisionedPath(final LocalPath path, final RepositoryPath revision) {
    this.path = path;
    this.revision = revision;
  }

  public LocalPath getPath() {
    return path;
  }

  public RepositoryPath getRevision() {
    return revision;
  }
}
