/*
 * Pairs a working-copy local path with its repository path. Neither value is checked by the
 * constructor, so either may be null.
 */
package talvatra;

/**
 * A local path together with its repository path.
 */
public class RevisionedPath {
  private final LocalPath path;
  private final RepositoryPath repositoryPath;

  public RevisionedPath(final LocalPath path, final RepositoryPath repositoryPath) {
    this.path = path;
    this.repositoryPath = repositoryPath;
  }

  public LocalPath getPath() {
    return path;
  }

  public RepositoryPath getRepositoryPath() {
    return repositoryPath;
  }
}
