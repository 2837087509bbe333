/*
 * A UrlRevision whose location is a RepositoryPath, handed back already typed by getPath.
 */
package talvatra;

public class PathRevision extends UrlRevision {
  public PathRevision(RepositoryPath path, long revision) {
    super(path, revision);
  }

  public RepositoryPath getPath() {
    return (RepositoryPath) getUrl();
  }
}
