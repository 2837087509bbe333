package talvatra;

import java.util.Date;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.SubversionException;

/** Asks the server what the log cache would otherwise answer. */
final class RepositoryUtil {
  static long getLatestRevision(SvnUrl url, RequestContext requestContext) {
    return requestContext.clientFor(url).getHeadRevision();
  }

  static RepositoryPath resolveUrl(SvnUrl url, RequestContext requestContext) {
    return new RepositoryPath(requestContext.clientFor(url).getRootUrl(), url.getUrl());
  }

  /** The newest revision at or before the date. */
  static long getRevisionByDate(SvnUrl url, Date date, RequestContext requestContext) {
    LogClient client = requestContext.clientFor(url);
    org.apache.subversion.javahl.types.Revision dated = org.apache.subversion.javahl.types.Revision.getInstance(date);
    try {
      // the repository root exists in every revision
      return client.info(client.getRootUrl(), dated, dated).getRev();
    } catch (ClientException e) {
      throw new CacheAccessException(e.getMessage());
    }
  }

  /** The repository root URL. */
  static SvnUrl findBaseUrl(SvnUrl url, ClientProvider clientProvider) throws SubversionException {
    return findBaseUrl(url, clientProvider.clientFor(url));
  }

  static SvnUrl findBaseUrl(SvnUrl url, LogClient client) throws SubversionException {
    org.apache.subversion.javahl.types.Revision head = org.apache.subversion.javahl.types.Revision.HEAD;
    return new SvnUrl(client.info(url, head, head).getReposRootUrl());
  }

  /** The javahl Info of the children of url. */
  static List listEntries(SvnUrl url, Revision revision, ClientProvider clientProvider) throws SubversionException {
    return clientProvider.clientFor(url).listEntries(url, revision);
  }
}
