package talvatra;

/** A location that also knows its repository root, so it can show the path inside the repository. */
public class RepositoryPath extends SvnUrl {
  private final SvnUrl root;

  public RepositoryPath(SvnUrl root, String url) {
    super(url);
    this.root = root;
  }

  /** path is the path inside the repository, such as "/trunk/a.txt". */
  public static RepositoryPath create(SvnUrl root, String path) {
    return new RepositoryPath(root, root.getUrl() + (path.startsWith("/") ? path : "/" + path));
  }

  public SvnUrl getRoot() {
    return root;
  }

  public String getDisplayString() {
    return "/" + relativeTo(root);
  }

  @Override
  public RepositoryPath child(RelativePath path) {
    return resolve(path);
  }

  @Override
  public RepositoryPath getParent() {
    SvnUrl parent = super.getParent();
    return equals(root) || parent == null ? null : new RepositoryPath(root, parent.getUrl());
  }

  public RelativePath getRelativePath(SvnUrl base) {
    String relative = relativeTo(base);
    return relative == null ? null : Paths.parse(relative);
  }

  public RepositoryPath resolve(RelativePath path) {
    return path.isRoot() ? this : new RepositoryPath(root, getUrl() + "/" + path);
  }

  public static RepositoryPath getCommonAncestor(RepositoryPath a, RepositoryPath b) {
    RepositoryPath result = a;
    while (result != null && !result.contains(b))
      result = result.getParent();
    return result;
  }
}
