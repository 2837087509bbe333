/*
 * Decides whether a URL counts as a root. It is one if the server reports it as its repository
 * root, and otherwise if one of its children at HEAD is a folder whose URL equals the URL plus
 * "trunk". The answer is fixed in the instance that check returns.
 */
package talvatra;

import java.util.Iterator;

import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.types.Info;
import org.apache.subversion.javahl.types.NodeKind;

/** Whether a URL is the repository root or the root of a module: a folder directly holding "trunk". */
final class RepositoryRootCheck {
  private final boolean root;

  private RepositoryRootCheck(boolean root) {
    this.root = root;
  }

  static RepositoryRootCheck check(LogClient client, SvnUrl url) throws SubversionException {
    if (RepositoryUtil.findBaseUrl(url, client).equals(url))
      return new RepositoryRootCheck(true);
    for (Iterator i = client.listEntries(url, Revision.HEAD).iterator(); i.hasNext();) {
      Info info = (Info) i.next();
      // NodeKind here is the javahl type imported above, not this package's enum of the same name.
      if (info.getKind() == NodeKind.dir && new SvnUrl(info.getUrl()).equals(url.child(Paths.parse("trunk"))))
        return new RepositoryRootCheck(true);
    }
    return new RepositoryRootCheck(false);
  }

  boolean isRoot() {
    return root;
  }
}
