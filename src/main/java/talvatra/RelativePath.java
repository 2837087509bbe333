/*
 * Holds a slash-separated path as text, with the empty string meaning the root. create appends one
 * name, getParent cuts off the last one, and getName returns the text after the last slash;
 * equality and hashing go by the text alone.
 */
package talvatra;

/** A path below some location, such as "trunk/src"; ROOT is the location itself. */
public final class RelativePath {
  public static final RelativePath ROOT = new RelativePath("");

  private final String path;

  private RelativePath(String path) {
    this.path = path;
  }

  public static RelativePath create(RelativePath parent, String name) {
    // Joining to the root adds no leading slash: create(ROOT, "trunk") gives "trunk", and adding
    // "src" to that gives "trunk/src".
    return new RelativePath(parent.isRoot() ? name : parent.path + "/" + name);
  }

  public boolean isRoot() {
    return path.isEmpty();
  }

  public RelativePath getParent() {
    if (isRoot())
      return null;
    int slash = path.lastIndexOf('/');
    // A single name such as "trunk" has no slash, so its parent is ROOT; ROOT itself has no parent
    // and gives null.
    return slash < 0 ? ROOT : new RelativePath(path.substring(0, slash));
  }

  public String getName() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RelativePath && ((RelativePath) o).path.equals(path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return path;
  }
}
