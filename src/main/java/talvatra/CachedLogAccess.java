/*
 * Answers log, head-revision, URL and dated-revision queries for one repository location, either
 * from a cache entry or straight from the repository. A null entry, or an entry with too many
 * revisions still pending, makes every query go directly to the server. queryLog also goes direct
 * when merge-info changes are wanted and the entry is not building. Direct queries resolve HEAD,
 * expand paths into child URLs, map them to the start revision if the peg differs, and log from
 * their common ancestor. Ignorable Subversion errors are swallowed on both routes.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.subversion.javahl.SubversionException;
import org.jetbrains.annotations.NotNull;

/** Asks the cache entry for information */
public final class CachedLogAccess {
  /**
   * Read once at class load, limited to 0..Integer.MAX_VALUE, default 1000. With 1500 revisions
   * pending and the default, 1500 >= 1000, so callers bypass the cache. With 0, any non-null
   * pending count bypasses it.
   */
  private static final int maxBuildingRevisionsToWait =
    Settings.getInt("logcache.maximumCurrentlyBuildingRevisionCountToWaitFor", 0, Integer.MAX_VALUE, 1000);

  /**
   * May be null, which means no cache exists and every query falls back to the repository.
   */
  private final CacheEntry cacheEntry;

  public CachedLogAccess(CacheEntry cacheEntry) {
    this.cacheEntry = cacheEntry;
  }

  public CacheEntry getEntry() {
    return cacheEntry;
  }

  public long getLatestRevision(SvnUrl url, RequestContext requestContext) {
    // The fallback needs a request context, which is asserted rather than checked.
    if (cacheEntry == null || exceedsWaitLimit(cacheEntry)) {
      Assert.notNull(requestContext);
      return RepositoryUtil.getLatestRevision(url, requestContext);
    } else
      return cacheEntry.getHeadRevision();
  }

  public void queryLog(@NotNull SvnUrl url, String[] paths, @NotNull Revision pegRevision,
                       @NotNull Revision revisionStart, @NotNull Revision revisionEnd,
                       boolean stopOnCopy, boolean discoverPaths, boolean includeMergeInfoChanges,
                       LogMessageHandler logMessageHandler, boolean replaceInLogCache, boolean considerPaths,
                       ClientProvider clientProvider, ProgressReporter progressReporter, String progressText,
                       ProgressMonitor progressMonitor) throws SubversionException {
    Loggers.log.info("Log " + url + " for " + formatPaths(paths) + " (revisionStart=" + revisionStart +
                     ", revisionEnd=" + revisionEnd + ", stopOnCopy=" + stopOnCopy + ", reportPaths=" + discoverPaths +
                     ", includeMergedRevisions=" + includeMergeInfoChanges + ", updateCache=" + replaceInLogCache + ")");

    Assert.isTrue(pegRevision.isValid());
    Assert.isTrue(revisionStart.isValid());
    Assert.isTrue(revisionEnd.isValid());
    // The direct route runs when there is no entry, when merge-info changes are wanted from an
    // entry that is not building, or when too many revisions are pending.
    if (cacheEntry == null || (includeMergeInfoChanges && !cacheEntry.isBuilding()) || exceedsWaitLimit(cacheEntry)) {
      ProgressSupport.activate(progressMonitor, true);

      LogClient client = clientProvider.clientFor(url, progressMonitor);

      // HEAD is turned into a concrete number through the client, so peg, start and end can be
      // compared as longs below.
      long pegNumber = resolveRevision(pegRevision, client);
      long startNumber = resolveRevision(revisionStart, client);
      long endNumber = resolveRevision(revisionEnd, client);

      List urls = new ArrayList();
      // With no paths, the log covers url itself; otherwise each path becomes a child URL of url.
      if (paths == null || paths.length == 0) {
        urls.add(url);
      } else {
        for (int i = 0; i < paths.length; i++) {
          SvnUrl path = url.child(Paths.parse(paths[i]));
          urls.add(path);
        }
      }

      // Paths are given at the peg revision, so each URL is translated to where it lived at the
      // start revision. If r100 is the peg and r50 the start, mapRevisions looks up the r100 URL's
      // location at r50; no result aborts the whole query.
      if (pegNumber != startNumber) {
        List mappedUrls = new ArrayList();
        for (Iterator i = urls.iterator(); i.hasNext();) {
          SvnUrl svnUrl = (SvnUrl) i.next();

          // map URLs because operative revision != peg revision
          SvnUrl mappedUrl = (SvnUrl) client.mapRevisions(svnUrl, pegNumber, Collections.singleton(startNumber)).get(startNumber);
          if (mappedUrl == null)
            throw new CacheAccessException("Could not transform '" + svnUrl + "' from r" + pegNumber + " to r" + startNumber);
          mappedUrls.add(mappedUrl);
        }
        urls = mappedUrls;
      }

      try {
        // The log is run against the deepest URL that contains all requested URLs; if that differs
        // from url, a client for that root is used instead.
        SvnUrl rootUrl = (SvnUrl) Assert.notNull(SvnUrl.commonAncestor(urls));
        if (!Comparators.equal(rootUrl, url)) {
          client = clientProvider.clientFor(rootUrl, progressMonitor);
        }
        client.log(urls, startNumber, endNumber, null, stopOnCopy, discoverPaths,
                   includeMergeInfoChanges, RevisionProperties.ALL, new LogMessageCallbackAdapter(logMessageHandler));
      } catch (SubversionException e) {
        // Errors classed as ignorable end the query quietly, so the handler may have received only
        // part of the log.
        if (!CacheAccessException.isIgnorable(e))
          throw e;
      }
    } else {
      try {
        // Progress is reported only when a reporter is given; the text defaults to "Processing
        // revision".
        ProgressCallback progressCallback = progressReporter != null
                                            ? new ProgressCallback(progressReporter, progressMonitor, progressText != null ? progressText : "Processing revision")
                                            : null;
        ProgressSupport.activate(progressMonitor, true);
        // A null client provider passes a null adapter, so the entry must work without repository
        // access in that case.
        cacheEntry.fetch(url, paths, pegRevision, revisionStart, revisionEnd, stopOnCopy,
                         discoverPaths, includeMergeInfoChanges, -1L, considerPaths,
                         replaceInLogCache, logMessageHandler, clientProvider != null ? new CacheClientAdapter(clientProvider) : null,
                         progressCallback);
      } catch (SubversionException e) {
        if (!CacheAccessException.isIgnorable(e))
          throw e;
      }
    }
  }

  public SvnUrl resolveUrl(SvnUrl url, RequestContext requestContext) {
    // Without a cache entry, a request context is required; its absence is reported as a cache
    // access failure.
    if (cacheEntry == null) {
      if (requestContext == null)
        throw CacheAccessException.create();

      Assert.notNull(requestContext);
      return RepositoryUtil.resolveUrl(url, requestContext);
    } else
      return cacheEntry.resolveUrl(url);
  }

  public long getRevisionByDate(SvnUrl url, Date date, @NotNull RequestContext requestContext) {
    if (requestContext == null) throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
    if (cacheEntry == null || exceedsWaitLimit(cacheEntry)) {
      return RepositoryUtil.getRevisionByDate(url, date, requestContext);
    } else {
      // A null result from the cache raises an error instead of falling back to the repository.
      Long revision = cacheEntry.getRevisionForDate(date.getTime(), url);
      if (revision != null)
        return revision.longValue();
      else
        throw new CacheAccessException("Can't determine dated revision from cache");
    }
  }

  public void update(SvnUrl url, @NotNull ClientProvider clientProvider, ProgressReporter progressReporter, ProgressMonitor progressMonitor) {
    if (clientProvider == null) throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
    // Nothing is done when there is no entry or too many revisions are pending, and the caller is
    // not told.
    if (cacheEntry == null || exceedsWaitLimit(cacheEntry))
      return;

    CacheClientAdapter clientAdapter = new CacheClientAdapter(clientProvider);
    ProgressCallback progressCallback = new ProgressCallback(progressReporter, progressMonitor, "Updating revision");

    ProgressSupport.activate(progressMonitor, true);
    Loggers.log.info("Updating cache at " + url);
    cacheEntry.update(url, clientAdapter, progressCallback);
  }

  /**
   * Formats paths for the log line: null gives "NULL", an empty array gives "[]", and {"a", "b"}
   * gives "[a, b]".
   */
  private static String formatPaths(String[] paths) {
    if (paths == null)
      return "NULL";

    StringBuilder buffer = new StringBuilder();
    buffer.append("[");

    for (int i = 0; i < paths.length; i++) {
      String path = paths[i];
      buffer.append(path);
      if (i < paths.length - 1)
        buffer.append(", ");
    }
    buffer.append("]");

    return buffer.toString();
  }

  private static boolean exceedsWaitLimit(@NotNull CacheEntry cacheEntry) {
    // A null pending count counts as not exceeding the limit.
    Long currentlyBuildingRevisionCount = cacheEntry.getPendingRevisionCount();
    return currentlyBuildingRevisionCount != null && currentlyBuildingRevisionCount >= maxBuildingRevisionsToWait;
  }

  private static long resolveRevision(@NotNull Revision revision, @NotNull LogClient logClient) {
    // Only HEAD needs the server; any other revision is taken as its own number.
    if (Revision.HEAD.equals(revision)) {
      return logClient.getHeadRevision();
    } else {
      return revision.getNumber();
    }
  }

}
