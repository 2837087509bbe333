/*
 * Builds a revision graph for one target in two steps: find the target's origin through the log,
 * then collect history from that origin up to the latest revision under a search root. execute
 * calls buildGraph with the stored settings. buildGraph resolves the search root, opens cached log
 * access, calls findOrigin and collectGraph, and returns the sink's Outcome for the graph. When
 * the origin was copied from outside the root, or graph building fails, the search root becomes
 * the target URL and the failed step is repeated.
 */
package talvatra;

import org.apache.subversion.javahl.SubversionException;
import org.jetbrains.annotations.NotNull;

public final class RevisionGraphBuilder extends BaseGraphOperation
{
  private final SvnUrl graphRoot;
  private final RepositoryContext options;
  private final RevisionTarget target;
  private final SvnUrl moduleRoot;
  private final GraphSink sink;
  private final SvnUrl contextRoot;
  private final boolean reportChildren;


  public static Outcome buildGraph(
      @NotNull RevisionTarget target,
      SvnUrl moduleRoot,
      SvnUrl graphRoot,
      SvnUrl contextRoot,
      boolean reportChildren,
      GraphSink sink,
      RepositoryContext options,
      ProgressMonitor progress,
      RequestContext context,
      RevisionRange range,
      Control control,
      RepositoryLogCache logCache) throws SubversionException
  {
    Assert.check(options.getConfig().isValid());
    Trace.info("Revision graph for " + target + " (graphRoot=" + moduleRoot + ";contextRootLocation=" + graphRoot + ";moduleRootLocation=" + contextRoot + ";reportChildren=" + reportChildren + ")");

    control.setActive(true);

    // range is split by the arguments 0–1, 1–4 and 4–10 out of 10, one part each for opening log
    // access, the origin search and graph collection. The origin retries pass
    // RevisionRange.UNLIMITED instead.
    RevisionRange fetchRange = RevisionRanges.slice(range, 0, 1, 10);
    RevisionRange searchRange = RevisionRanges.slice(range, 1, 4, 10);
    RevisionRange buildRange = RevisionRanges.slice(range, 4, 10, 10);

    PathMapper mapper = options.getPathMapper();
    CacheMode cacheMode = options.getCacheMode();
    // When caching is off, null context and progress are passed on to the log fetch inside
    // resolveRoot. A given moduleRoot is returned there without any fetch.
    SvnUrl searchRoot = resolveRoot(target.getPath(), moduleRoot, contextRoot, logCache,
        cacheMode != CacheMode.NO_CACHE ? context : null,
        cacheMode != CacheMode.NO_CACHE ? progress : null,
        mapper);

    CachedLogAccess access = CachedLogAccessFactory.create(searchRoot, contextRoot, logCache, cacheMode, context, progress, fetchRange, control);

    SvnUrl targetUrl = access.resolveUrl(target.getPath(), context);

    long revision = target.getRevision() != null
        ? target.getRevision()
        : access.getLatestRevision(target.getPath(), context);

    Pair pair = findOrigin(target, revision, searchRoot, targetUrl, access, context, cacheMode, control, searchRange);

    // The second Pair element is OriginFinder.isLeftSubtree. When it is true, the search restarts
    // with targetUrl as root and no range limit.
    if ((Boolean) pair.getSecond())
    {
      Trace.info("Origin not found for " + searchRoot + ", extending to " + targetUrl);
      searchRoot = targetUrl;
      pair = findOrigin(target, revision, searchRoot, targetUrl, access, context, cacheMode, control, RevisionRange.UNLIMITED);
    }

    UrlRevision origin = (UrlRevision) pair.getFirst();

    Assert.check(searchRoot.isAncestorOf(origin.getUrl()));

    RevisionGraph graph;
    try
    {
      graph = collectGraph(origin, searchRoot, targetUrl, reportChildren, access, context, control, buildRange);
    }
    catch (GraphBuildException error)
    {
      Trace.info("Could not build graph for " + searchRoot + ", extending to " + targetUrl);
      searchRoot = targetUrl;
      graph = collectGraph((UrlRevision) findOrigin(target, revision, searchRoot, targetUrl, access, context, cacheMode, control, RevisionRange.UNLIMITED).getFirst(), searchRoot, targetUrl, reportChildren, access, context, control, buildRange);
    }

    // Without a context root the target URL is used. A given graphRoot overrides the root that is
    // displayed.
    if (contextRoot == null)
    {
      contextRoot = targetUrl;
    }

    UrlRevision rootRevision = new UrlRevision(target.getPath(), revision);

    SvnUrl displayRoot = graphRoot != null ? graphRoot : contextRoot;

    return sink.consume(new GraphRequest(rootRevision, displayRoot, contextRoot, targetUrl), searchRoot, graph, options, context);
  }

  /**
   * Feeds the log of searchRoot, from the origin revision to the latest, into a GraphCollector and
   * returns the graph it assembled.
   */
  private static RevisionGraph collectGraph(UrlRevision origin, SvnUrl searchRoot, SvnUrl targetUrl, boolean reportChildren, CachedLogAccess access, RequestContext context, Control control, RevisionRange range) throws SubversionException
  {
    GraphCollector collector = new GraphCollector(targetUrl, searchRoot, origin, reportChildren);
    RevisionArg from = RevisionArg.of(origin.getRevision());
    RevisionArg latest = RevisionArg.of(access.getLatestRevision(searchRoot, context));

    access.queryLog(searchRoot, null, latest, from, latest, false, true, false, collector, false, false, context, range, "Building graph for revision", control);

    return collector.getGraph();
  }

  public RevisionGraphBuilder(
      @NotNull RevisionTarget target,
      SvnUrl moduleRoot,
      SvnUrl graphRoot,
      @NotNull SvnUrl contextRoot,
      boolean reportChildren,
      @NotNull GraphSink sink,
      RepositoryContext options,
      @NotNull OperationContext context,
      @NotNull ProgressMonitor progress)
  {
    super(context, progress);
    this.graphRoot = graphRoot;
    this.contextRoot = contextRoot;
    this.reportChildren = reportChildren;
    this.target = target;
    this.moduleRoot = moduleRoot;
    this.sink = sink;
    this.options = options;
  }

  @Override
  protected Outcome execute(RequestContext context, RevisionRange range, Control control) throws SubversionException
  {
    return buildGraph(target, moduleRoot, graphRoot, contextRoot, reportChildren, sink, options, getProgress(), context, range, control, options.getLogCache());
  }

  /**
   * Walks the target's log from revision down to 0 with an OriginFinder. If no origin gets pinned,
   * a second pass over targetUrl with StopOnMissingPath looks for entries without a path, and the
   * method throws SvnHintException with a hint chosen from the outcome. An access-denied error in
   * that pass is ignored so that a hint can still be chosen.
   */
  private static Pair findOrigin(RevisionTarget target, long revision, SvnUrl searchRoot, SvnUrl targetUrl, CachedLogAccess access, RequestContext context, CacheMode cacheMode, Control control, RevisionRange range) throws SubversionException
  {
    RevisionArg from = RevisionArg.of(revision);

    OriginFinder finder = new OriginFinder(target.getPath(), targetUrl, searchRoot);
    access.queryLog(target.getPath(), null, from, from, RevisionArg.of(0L), false, true, false, finder, false, false, context, range, "Analyzing revision", control);

    if (finder.getOrigin() == null)
    {
      // check whether some log entries were not accessible
      Holder flag = new Holder(Boolean.FALSE);

      try
      {
        access.queryLog(targetUrl, null, from, from, RevisionArg.of(0L), false, true, false, new StopOnMissingPath(flag), false, false, context, range, "Analyzing revision", control);
      }
      catch (SubversionException e)
      {
        if (!SvnHintException.isAccessDenied(e))
        {
          throw e;
        }
      }

      // Inaccessible entries give the access-restriction hint, worded for the live log or for the
      // cache. Otherwise the live log gives the history hint, a cache not covering the whole
      // repository gives the coverage hint, and any other cache gives the cache hint.
      String hint;
      if ((Boolean) flag.get())
      {
        if (cacheMode == CacheMode.LIVE)
        {
          hint = "There seem to be certain revisions which have not been accessible during the Log due to access restrictions. This might be the reason why the origin (addition) of the entry could not be determined. It's probably a good idea to talk to the repository admin and tell him about this problem.";
        }
        else
        {
          hint = "There seem to be certain revisions which have not been accessible when the Log Cache had been built. This might be the reason why the origin (addition) of the entry could not be determined. It's probably a good idea to try rebuilding the cache. If this does not help, talk to the repository admin and tell him about this problem.";
        }
      }
      else
      {
        boolean wholeRepository = access.getEntry() != null && "".equals(access.getEntry().getRepositoryRoot());

        if (cacheMode == CacheMode.LIVE)
        {
          hint = "This indicates a problem with the repositories' history.";
        }
        else if (!wholeRepository)
        {
          hint = "The cache does not index the whole repository. Most likely this is the reason why the origin could not be determined.";
        }
        else
        {
          hint = "This indicates a problem with the Log Cache.";
        }
      }

      throw new SvnHintException("Could not determine origin of '" + target + "' within '" + searchRoot + "'.", hint);
    }

    // buildGraph casts the first element back to UrlRevision and the second to Boolean.
    return new Pair(finder.getOrigin(), finder.isLeftSubtree());
  }

  /**
   * A non-null root is returned unchanged. Otherwise the path is resolved through the fetched log,
   * and a mapping target replaces that result only if the result is its ancestor. For example,
   * resolved /repo/proj with mapped /repo/proj/trunk gives /repo/proj/trunk.
   */
  @NotNull
  private static SvnUrl resolveRoot(@NotNull SvnUrl path, SvnUrl root, SvnUrl contextRoot, RepositoryLogCache logCache, RequestContext context, ProgressMonitor progress, @NotNull PathMapper mapper) throws SubversionException
  {
    if (root != null)
    {
      return root;
    }

    SvnUrl resolved = logCache.fetchLog(path, contextRoot, context, progress, false, true, true).resolveUrl(path, context);
    PathMapping mapping = mapper.getMapping(path, false);

    if (mapping == null)
    {
      return resolved;
    }

    SvnUrl mapped = mapping.getTarget();
    return resolved.isAncestorOf(mapped) ? mapped : resolved;
  }
}
