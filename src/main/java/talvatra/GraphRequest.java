package talvatra;

/** What a graph was built for: the target at its revision and the roots it is shown against. */
public final class GraphRequest
{
  private final UrlRevision rootRevision;
  private final SvnUrl displayRoot;
  private final SvnUrl contextRoot;
  private final SvnUrl targetUrl;

  public GraphRequest(UrlRevision rootRevision, SvnUrl displayRoot, SvnUrl contextRoot, SvnUrl targetUrl)
  {
    this.rootRevision = rootRevision;
    this.displayRoot = displayRoot;
    this.contextRoot = contextRoot;
    this.targetUrl = targetUrl;
  }

  public UrlRevision getRootRevision()
  {
    return rootRevision;
  }

  public SvnUrl getDisplayRoot()
  {
    return displayRoot;
  }

  public SvnUrl getContextRoot()
  {
    return contextRoot;
  }

  public SvnUrl getTargetUrl()
  {
    return targetUrl;
  }
}
