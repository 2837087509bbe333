package talvatra;

/** Shows a repository path in full: its path inside the repository. */
public class PathFormatter {
  public String format(RepositoryPath path) {
    return path.getDisplayString();
  }
}
