package talvatra;

/** Shows only a path's last name; for the repository root, the last name of its URL. */
public final class PathNameFormatter extends PathFormatter {
  public static final PathNameFormatter INSTANCE = new PathNameFormatter();

  @Override
  public String format(RepositoryPath path) {
    final String url = path.getUrl();
    return url.substring(url.lastIndexOf('/') + 1);
  }
}
