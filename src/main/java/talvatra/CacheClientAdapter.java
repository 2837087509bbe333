package talvatra;

/** The request context of the log cache, asking the given provider for its clients. */
public final class CacheClientAdapter implements RequestContext {
  private final ClientProvider provider;

  public CacheClientAdapter(ClientProvider provider) {
    this.provider = provider;
  }

  @Override
  public LogClient clientFor(SvnUrl url) {
    return provider.clientFor(url);
  }

  @Override
  public LogClient clientFor(SvnUrl url, ProgressMonitor monitor) {
    return provider.clientFor(url, monitor);
  }
}
