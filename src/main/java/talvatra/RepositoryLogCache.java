/*
 * Keeps the list of URLs for which building a log cache was refused or failed, and persists that
 * list as XML in the cache file. open reads the file back through a ClassRegistry whose "LogCache"
 * factory makes empty instances; corrupt or missing files yield a fresh, empty instance. The entry
 * store is attached separately by setFile, which must come before any entry lookup. fetchLog finds
 * an entry, may drop it when stale or empty after asking the user, and may build a new cache at
 * the repository root. Its result is always a CachedLogAccess, whose null entry means logging goes
 * to the repository directly.
 */
package talvatra;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.types.Info;
import org.apache.subversion.javahl.types.NodeKind;
import org.jetbrains.annotations.NotNull;

public final class RepositoryLogCache implements Persistable {
  private static final Logger log = LoggerFactory.getApplicationLogger("talvatra.repositories");

  /**
   * Default 10000. A repository below this head revision is never treated as large, and its root
   * is not listed.
   */
  private static final int largeRevisionThreshold =
    Settings.getInt("logcache.large.revisionThreshold", 0, Integer.MAX_VALUE, 10000);
  /**
   * Default 10. Head revisions at or above the revision threshold also need at least this many
   * directories among the root's listed entries.
   */
  private static final int largeDirectoryThreshold =
    Settings.getInt("logcache.large.directoryThreshold", 0, Integer.MAX_VALUE, 10);
  /**
   * Persisted; holds roots for which building was refused, so that automatic requests under them
   * skip the cache.
   */
  private final List rejectedUrls;
  private final File cacheFile;
  private final Registry cacheStorage;
  /**
   * Assigned only in setFile; methods that use the store fail until setFile has been called.
   */
  private CacheStore cache;

  public static RepositoryLogCache open(@NotNull File cacheFile, @NotNull Set rootUrls) {
    ClassRegistry store = createCacheStore(cacheFile);
    try {
      return (RepositoryLogCache)
        Persistence.read(Persistence.openReader(cacheFile), store, XmlOptions.defaults());
    } catch (PersistenceException | CorruptCacheException e) {
      CacheErrors.handleCorrupt(e, cacheFile, log, rootUrls);
    } catch (FileNotFoundException e) {
      CacheErrors.handleCorrupt(e, cacheFile, log);
    }
    return new RepositoryLogCache(cacheFile, store);
  }

  private RepositoryLogCache(@NotNull File file, @NotNull Registry registry) {
    this.rejectedUrls = new ArrayList();
    this.cacheFile = file;
    this.cacheStorage = registry;
  }

  public void setFile(@NotNull File file) {
    // Each call replaces the store with a new one for the given file.
    this.cache = new CacheStore(file);
  }

  public List getEntries() {
    // Copies the entries into a new list, so callers can change the result without touching the
    // store.
    List result = new ArrayList();
    for (Iterator i = cache.entries().iterator(); i.hasNext();) {
      CacheEntry entry = (CacheEntry)i.next();
      result.add(entry);
    }
    return result;
  }

  public List getRejectedUrls() {
    return Collections.unmodifiableList(rejectedUrls);
  }

  public void removeRejectedUrl(SvnUrl url) {
    rejectedUrls.remove(url);
  }

  public void putEntry(CacheEntry entry, EntryData data) {
    cache.put(entry, data);
  }

  public boolean isCached(SvnUrl url) {
    return cache.find(url) != null;
  }

  public CachedLogAccess fetchLog(SvnUrl url, SvnUrl overallRoot, ClientProvider clientProvider, final TaskContext taskContext, boolean manualOperation, boolean buildCache, boolean isEntriesFormat) throws SubversionException {
    if (url == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");

    // The adapter exists only when both a client provider and a task context are given. It also
    // serves as the request context for the staleness check, so without it stale entries go
    // undetected.
    final CacheClientAdapter client = clientProvider != null && taskContext != null ? new CacheClientAdapter(clientProvider) : null;

    CacheEntry entry = cache.find(url);

    if (isEntriesFormat) {
      boolean wasCached = entry != null;
      
      // entry may exist but could be stale nevertheless
      entry = checkEntry(url, entry, cache, taskContext, client);
      // A stale entry that the user agreed to drop forces a build even if the caller did not ask
      // for one.
      if (entry == null && wasCached)
        buildCache = true; // trigger rebuild
    }

    entry = validateEntry(entry, cache, taskContext);
    if (entry == null && clientProvider != null && taskContext != null && buildCache) {
      // Automatic requests under a rejected root return no entry, so the caller logs directly
      // instead of asking again. Manual requests try again.
      if (isUnderRejectedUrl(url) && !manualOperation) {
        return new CachedLogAccess(null);
      }

      SvnUrl baseUrl;
      try {
        baseUrl = RepositoryUtil.findBaseUrl(url, clientProvider);
        // Walks url upward until a parent is reported as repository root; afterwards url is that
        // root. The assertion below fails if none is found.
        for (; url != null; url = url.getParent()) {
          if (RepositoryRootCheck.check(clientProvider.clientFor(url), url).isRoot())
            break;
        }
      } catch (SubversionException e) {
        if (CacheAccessException.isAuthorizationFailure(e)) {
          // An authorization failure is rethrown with a user hint naming the path being checked
          // when access failed.
          throw new CacheAccessException(e.getMessage()
           , "To fulfill the requested operation, the Log Cache requires access to " + url.getPath() +
           ".\n\nIf your access privileges have changed since creating the cache, try to rebuild the Log Cache. " +
           "If this does not help, contact your Subversion administrator.");
        }
        throw e;
      }

      Assert.notNull(url);
      // overallRoot is kept only when it is set, differs from baseUrl and contains the repository
      // root; for example, an overallRoot equal to baseUrl becomes null.
      overallRoot = (!(overallRoot == null || baseUrl.equals(overallRoot)) && overallRoot.contains(url)) ? overallRoot : null;

      boolean largeRepository = isLargeRepository(url, clientProvider);

      SvnUrl cachedRoot = LogCacheBuilder.build(url, overallRoot, findRootUrl(baseUrl, (SvnUrl) Assert.notNull(url), clientProvider), baseUrl,
                                                largeRepository, manualOperation, taskContext);

      // A null root means no cache was built. The rejected root is recorded so later automatic
      // requests skip building.
      if (cachedRoot == null) {
        if (overallRoot != null) {
          rejectedUrls.add(overallRoot);
        } else {
          rejectedUrls.add(baseUrl);
        }

        // if cache could not get built and this was triggered by a manual action (= rebuild),
        // display an error. Otherwise, enable log for URLs not cached.
        if (manualOperation)
          throw new CacheRebuildRequiredException();
        else
          return new CachedLogAccess(null);
      }

      // remove rejected URLs fitting to the freshly built cache
      List rejectedCopy = new ArrayList(rejectedUrls);
      // Iterates over a copy because matching URLs are removed from rejectedUrls inside the loop.
      for (Iterator i = rejectedCopy.iterator(); i.hasNext();) {
        SvnUrl rejectedUrl = (SvnUrl) i.next();
        // Any rejected URL for which relativeTo gives a path against the new cache root is dropped
        // from the rejected list.
        if (rejectedUrl.relativeTo(cachedRoot) != null)
          rejectedUrls.remove(rejectedUrl);
      }

      // ensure entry is loaded, return entry
      return new CachedLogAccess(cache.load(cachedRoot, client, false));
    }
    else {
      return new CachedLogAccess(entry);
    }
  }

  public void save() throws IOException {
    try {
      // Writes this object, which holds the rejected-URL list, to the cache file as UTF-8.
      // IOException reaches the caller, while PersistenceException is reported as unexpected.
      Persistence.write(Persistence.openWriter(this, "TalvaTra-Log Cache", cacheStorage), cacheFile, "UTF-8");
    } catch (PersistenceException exception) {
      Assert.unexpected(exception);
    }
  }

  private boolean isUnderRejectedUrl(SvnUrl url) {
    for (Iterator i = rejectedUrls.iterator(); i.hasNext();) {
      SvnUrl rejectedUrl = (SvnUrl)i.next();
      if (rejectedUrl.contains(url)) {
        return true;
      }
    }

    return false;
  }

  private static ClassRegistry createCacheStore(File cacheFile) {
    ClassRegistry result = new ClassRegistry();
    // The factory holds the same registry, so instances it creates write back through this
    // registry.
    result.register("LogCache", RepositoryLogCache.class, new LogCacheFactory(cacheFile, result));
    return result;
  }

  private static boolean isLargeRepository(SvnUrl url, ClientProvider clientProvider) {
    log.info("Checking for large repository at " + url);

    LogClient client = clientProvider.clientFor(url);
    long revision = client.getHeadRevision();
    SvnUrl root = client.getRootUrl();

    // The local builder shadows the static logger, so logging below has to name
    // RepositoryLogCache.log.
    StringBuilder log = new StringBuilder();
    log.append("Repository at " + root + " is ");

    if (revision < largeRevisionThreshold) {
      // not large if the revision count is below the threshold
      log.append(" not large (" + revision + "/" + largeRevisionThreshold + " revisions)");
      RepositoryLogCache.log.info(log.toString());
      return false;
    }

    int directoryCount = 0;
    boolean result;

    try {
      // Counts directories among the root's HEAD entries. With 12000 revisions and 15 directories
      // the result is large; with 12000 revisions and 5 directories it is not.
      List infos = RepositoryUtil.listEntries(root, Revision.HEAD, clientProvider);
      for (Iterator i = infos.iterator(); i.hasNext();) {
        Info info = (Info) i.next();
        if (info.getKind() == NodeKind.dir) {
          directoryCount++;
        }
      }

      result = directoryCount >= largeDirectoryThreshold;
    } catch (SubversionException e) {
      // A root that cannot be listed is treated as not large.
      RepositoryLogCache.log.warn("Could not access repository root", e);
      return false;
    }

    if (result) {
      log.append("large");
    } else {
      log.append("not large");
    }

    log.append(" (" + revision + "/" + largeRevisionThreshold +
              " revisions, " + directoryCount + "/" + largeDirectoryThreshold + " directories)");

    RepositoryLogCache.log.info(log.toString());

    return result;
  }

  // asks whether an empty whole-repository cache entry shall be removed
  private static CacheEntry validateEntry(final CacheEntry entry, CacheStore cache, TaskContext taskContext) {
    if (entry != null && taskContext != null) {
      // Partial entries, and entries that do not cover the whole repository, are returned without
      // asking.
      if (entry.isPartial() || !entry.isWholeRepository()) {
        return entry;
      }

      // The first stored path stands for the entry in the question.
      SvnUrl url = (SvnUrl)entry.getPaths().get(0);
      CacheRemovalPrompt prompt = new CacheRemovalPrompt(url, taskContext);

      // Closing the dialog aborts with a rebuild-required error, the second button keeps the
      // entry, and any other answer empties it and returns null.
      int result = prompt.ask();
      if (result == Dialog.CLOSED) {
        throw new CacheRebuildRequiredException();
      } else if (result == Dialog.SECOND) {
        return entry;
      } else {
        cache.put(entry, new EmptyEntryData());
        return null;
      }
    } else {
      return entry;
    }
  }

  private static CacheEntry checkEntry(SvnUrl url, final CacheEntry entry,
    CacheStore cache, TaskContext taskContext, RequestContext requestContext) {
    // Without a request context the entry is returned unchecked.
    if (entry != null && requestContext != null) {
      if (!entry.isStale(requestContext, url)) {
        return entry;
      }

      SvnUrl path = (SvnUrl)entry.getPaths().get(0);
      boolean rebuild = Questions.ask(LogCacheMessages.getTitle(), LogCacheMessages.getRebuildCacheQuestion(path),
                                      LogCacheMessages.getInvalidCacheMessage(), LogCacheMessages.getRebuildLabel(),
                                      false, taskContext);
      // Declining the rebuild aborts the operation instead of using stale data.
      if (!rebuild)
        throw new CacheRebuildRequiredException();

      // Accepting replaces the entry's data with empty data and returns null, which makes fetchLog
      // rebuild.
      cache.put(entry, new EmptyEntryData());
      return null;
    } else {
      return entry;
    }
  }

  @NotNull
  private static SvnUrl findRootUrl(@NotNull SvnUrl parent, @NotNull SvnUrl child, ClientProvider clientProvider) {
    Assert.isTrue(parent.contains(child));
    List urls = new ArrayList();
    // Collects child and each ancestor down to parent. The list is then reversed, so /r/a/b under
    // /r is tried as /r, then /r/a, then /r/a/b, and the first accessible URL wins.
    while (!child.relativeTo(parent).isEmpty()) {
      urls.add(child);
      child = child.getParent();
    }

    urls.add(parent);
    Collections.reverse(urls);
    for (Iterator iterator = urls.iterator(); iterator.hasNext();) {
      SvnUrl url = (SvnUrl)iterator.next();

      LogClient client = clientProvider.clientFor(url);
      try {
        client.checkAccess(url, null);
      } catch (SubversionException e) {
        continue;
      }

      return url;
    }

    // By now child has been walked up to parent's level by the loop above, so that URL is returned
    // when none is accessible.
    return child;
  }

  @Override
  public void read(XmlReader reader) throws PersistenceException {
    if (reader == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    // Binds the rejected-URL list to the "rejectedURLs" element; write below uses the same name,
    // so the two must match.
    PersistenceFields.bind(reader, "rejectedURLs", this.rejectedUrls);
  }

  @Override
  public void write(XmlWriter writer) throws PersistenceException {
    if (writer == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    PersistenceFields.bind(writer, "rejectedURLs", this.rejectedUrls);
  }

  // used by LogCacheFactory, which cannot reach the private constructor
  RepositoryLogCache(File file, Registry registry, LogCacheFactory factory) {
    // The factory argument only gives this constructor a different signature and is not used.
    this(file, registry);
  }

}
