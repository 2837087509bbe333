package talvatra;

/** What a graph was built for: the target at its revision. */
public final class GraphRequest
{
  private final UrlRevision rootRevision;

  public GraphRequest(UrlRevision rootRevision, SvnUrl displayRoot, SvnUrl contextRoot, SvnUrl targetUrl)
  {
    this.rootRevision = rootRevision;
  }

  public UrlRevision getRootRevision()
  {
    return rootRevision;
  }
}
