/*
 * Pairs a repository URL with a revision number as an immutable, serializable value that compares
 * and hashes by both.
 */
package talvatra;

import java.io.Serializable;

/** A location at a revision. */
public class UrlRevision implements Serializable {
  private final SvnUrl url;
  private final long revision;

  public UrlRevision(SvnUrl url, long revision) {
    this.url = url;
    this.revision = revision;
  }

  public SvnUrl getUrl() {
    return url;
  }

  public long getRevision() {
    return revision;
  }

  @Override
  public boolean equals(Object o) {
    // Two values are equal only when both the URL and the revision match.
    return o instanceof UrlRevision && ((UrlRevision) o).url.equals(url) && ((UrlRevision) o).revision == revision;
  }

  @Override
  public int hashCode() {
    return url.hashCode() * 31 + Long.hashCode(revision);
  }

  @Override
  public String toString() {
    // Prints as url@revision, so a URL at revision 5 ends in "@5".
    return url + "@" + revision;
  }
}
