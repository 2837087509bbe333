package talvatra;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/** A location in a repository, held as its full URL without a trailing slash. */
public class SvnUrl implements Serializable {
  private final String url;

  public SvnUrl(String url) {
    while (url.endsWith("/") && !url.endsWith("://"))
      url = url.substring(0, url.length() - 1);
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  /** The path part of the URL, behind scheme and host. */
  public String getPath() {
    int start = url.indexOf("://");
    int slash = start < 0 ? -1 : url.indexOf('/', start + 3);
    return slash < 0 ? "/" : url.substring(slash);
  }

  public String getDisplayName() {
    return url;
  }

  public SvnUrl child(RelativePath path) {
    return path.isRoot() ? this : new SvnUrl(url + "/" + path);
  }

  /** Null when the path part has no parent folder left. */
  public SvnUrl getParent() {
    String path = getPath();
    if (path.lastIndexOf('/') <= 0)
      return null;
    return new SvnUrl(url.substring(0, url.lastIndexOf('/')));
  }

  /** True when other is this location or below it. */
  public boolean contains(SvnUrl other) {
    return relativeTo(other, this) != null;
  }

  public boolean isAncestorOf(SvnUrl other) {
    return contains(other);
  }

  /** The path of this below base: "" for the same URL, null when not below. */
  public String relativeTo(SvnUrl base) {
    return relativeTo(this, base);
  }

  private static String relativeTo(SvnUrl url, SvnUrl base) {
    if (url.url.equals(base.url))
      return "";
    if (url.url.startsWith(base.url + "/"))
      return url.url.substring(base.url.length() + 1);
    return null;
  }

  /** The deepest location holding all the given ones, or null if there is none. */
  public static SvnUrl commonAncestor(List urls) {
    SvnUrl result = null;
    for (Iterator i = urls.iterator(); i.hasNext();) {
      SvnUrl url = (SvnUrl) i.next();
      if (result == null) {
        result = url;
        continue;
      }
      while (result != null && !result.contains(url))
        result = result.getParent();
      if (result == null)
        return null;
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SvnUrl && ((SvnUrl) o).url.equals(url);
  }

  @Override
  public int hashCode() {
    return url.hashCode();
  }

  @Override
  public String toString() {
    return url;
  }
}
