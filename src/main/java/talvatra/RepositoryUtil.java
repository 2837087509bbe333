package talvatra;

import java.util.Date;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Info;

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
      return info(client, client.getRootUrl(), dated).getRev();
    } catch (ClientException e) {
      throw new CacheAccessException(e.getMessage());
    }
  }

  /** The repository root URL. */
  static SvnUrl findBaseUrl(SvnUrl url, ClientProvider clientProvider) throws SubversionException {
    return findBaseUrl(url, clientProvider.clientFor(url));
  }

  static SvnUrl findBaseUrl(SvnUrl url, LogClient client) throws SubversionException {
    return new SvnUrl(info(client, url, org.apache.subversion.javahl.types.Revision.HEAD).getReposRootUrl());
  }

  /** The javahl Info of the children of url. */
  static List listEntries(SvnUrl url, Revision revision, ClientProvider clientProvider) throws SubversionException {
    return clientProvider.clientFor(url).listEntries(url, revision);
  }

  private static Info info(LogClient client, SvnUrl url, org.apache.subversion.javahl.types.Revision revision) throws ClientException {
    final Info[] result = new Info[1];
    client.getClient().info2(url.getUrl(), revision, revision, Depth.empty, null, info -> result[0] = info);
    return result[0];
  }
}
