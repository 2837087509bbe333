package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Info;

/** The Subversion client for one URL. */
public final class LogClient {
  private final ISVNClient client;
  private final SvnUrl url;

  public LogClient(ISVNClient client, SvnUrl url) {
    this.client = client;
    this.url = url;
  }

  public ISVNClient getClient() {
    return client;
  }

  public long getHeadRevision() {
    return headInfo().getRev();
  }

  public SvnUrl getRootUrl() {
    return new SvnUrl(headInfo().getReposRootUrl());
  }

  public String getUuid() {
    return headInfo().getReposUUID();
  }

  /** The location url had in each of the revisions; a revision where it did not exist is left out. */
  public Map mapRevisions(SvnUrl url, long pegRevision, Set revisions) {
    Map result = new HashMap();
    SvnUrl root = getRootUrl();
    for (Iterator i = revisions.iterator(); i.hasNext();) {
      Long revision = (Long) i.next();
      try {
        Info info = info(url, pegRevision, revision.longValue());
        result.put(revision, new RepositoryPath(root, info.getUrl()));
      } catch (SubversionException e) {
        // did not exist in that revision
      }
    }
    return result;
  }

  /**
   * Logs the paths from start to end. Several paths are logged through the URL of this client,
   * which holds them all, and only entries touching one of them are passed on. pegRevision null
   * means start.
   */
  public void log(List paths, Long start, Long end, Long pegRevision, boolean stopOnCopy, boolean discoverPaths,
                  boolean includeMergeInfoChanges, Set revisionProperties, LogMessageCallbackAdapter callback) throws SubversionException {
    SvnUrl target = paths.size() == 1 ? (SvnUrl) paths.get(0) : url;
    long pegNumber = pegRevision != null ? pegRevision : start;
    try {
      callback.setRoot(getRootUrl());
    } catch (CacheAccessException e) {
      // deleted since: asked at the peg revision
      callback.setRoot(new SvnUrl(info(target, pegNumber, pegNumber).getReposRootUrl()));
    }
    if (paths.size() > 1) {
      callback.setFilter(paths);
      discoverPaths = true;
    }
    org.apache.subversion.javahl.types.Revision peg = toRevision(pegNumber);
    List ranges = Collections.singletonList(new org.apache.subversion.javahl.types.RevisionRange(toRevision(start), toRevision(end)));
    try {
      client.logMessages(target.getUrl(), peg, ranges, stopOnCopy, discoverPaths, includeMergeInfoChanges, revisionProperties, 0, callback);
    } catch (ClientException e) {
      if (callback.getStopped() == null)
        throw e;
    }
  }

  /** Throws when url can't be read at the revision (null: HEAD). */
  public void checkAccess(SvnUrl url, Revision revision) throws SubversionException {
    Revision at = revision != null ? revision : Revision.HEAD;
    info(url, at == Revision.HEAD ? -1 : at.getNumber(), at == Revision.HEAD ? -1 : at.getNumber());
  }

  /** The children of url at the revision. */
  public List listEntries(SvnUrl url, Revision revision) throws SubversionException {
    final List result = new ArrayList();
    long number = revision == Revision.HEAD ? -1 : revision.getNumber();
    client.info2(url.getUrl(), toRevision(number), toRevision(number), Depth.immediates, null, info -> {
      if (!info.getUrl().equals(url.getUrl()) && !info.getUrl().equals(url.getUrl() + "/"))
        result.add(info);
    });
    return result;
  }

  private Info headInfo() {
    try {
      return info(url, -1, -1);
    } catch (ClientException e) {
      throw new CacheAccessException(e.getMessage());
    }
  }

  private Info info(SvnUrl url, long pegRevision, long revision) throws ClientException {
    return info(url, toRevision(pegRevision), toRevision(revision));
  }

  Info info(SvnUrl url, org.apache.subversion.javahl.types.Revision pegRevision,
            org.apache.subversion.javahl.types.Revision revision) throws ClientException {
    final Info[] result = new Info[1];
    client.info2(url.getUrl(), revision, pegRevision, Depth.empty, null, info -> result[0] = info);
    return result[0];
  }

  private static org.apache.subversion.javahl.types.Revision toRevision(long number) {
    return number < 0 ? org.apache.subversion.javahl.types.Revision.HEAD : org.apache.subversion.javahl.types.Revision.getInstance(number);
  }
}
