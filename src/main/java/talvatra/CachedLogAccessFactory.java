package talvatra;

import org.apache.subversion.javahl.SubversionException;

public final class CachedLogAccessFactory
{
  /**
   * NO_CACHE and LIVE log from the server. CACHED takes the cache entry for the search root
   * (building it if the user agrees) and brings it up to the repository's head.
   */
  public static CachedLogAccess create(SvnUrl searchRoot, SvnUrl contextRoot, RepositoryLogCache logCache, CacheMode cacheMode,
                                       RequestContext context, ProgressMonitor progress, RevisionRange fetchRange, Control control) throws SubversionException
  {
    if (cacheMode != CacheMode.CACHED)
    {
      return new CachedLogAccess(null);
    }

    CachedLogAccess access = logCache.fetchLog(searchRoot, contextRoot, context, progress, false, true, true);
    access.update(searchRoot, context, fetchRange, control);
    return access;
  }
}
