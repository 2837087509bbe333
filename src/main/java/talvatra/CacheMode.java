package talvatra;

/** How the revision graph reads logs: from the server without caching, live, or from the cache. */
public enum CacheMode {
  NO_CACHE, LIVE, CACHED
}
