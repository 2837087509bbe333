/*
 * Reads a file's whole content at one revision into memory, through the client picked for its
 * path, and decodes it as UTF-8.
 */
package talvatra;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.subversion.javahl.SubversionException;

/** The content of a file at a path and revision, read from the repository. */
public class ContentSource {
  private final ClientProvider clients;

  public ContentSource(ClientProvider clients) {
    this.clients = clients;
  }

  public String getText(PathRevision file) throws SubversionException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Used as both operative and peg revision, so the path is resolved as it was at that revision.
    org.apache.subversion.javahl.types.Revision revision = org.apache.subversion.javahl.types.Revision.getInstance(file.getRevision());
    clients.clientFor(file.getPath()).getClient().streamFileContent(file.getPath().getUrl(), revision, revision, out);
    return out.toString(StandardCharsets.UTF_8);
  }
}
