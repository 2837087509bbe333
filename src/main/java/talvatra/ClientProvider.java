package talvatra;

/** Makes the Subversion client for a URL. */
public interface ClientProvider {
  LogClient clientFor(SvnUrl url);

  LogClient clientFor(SvnUrl url, ProgressMonitor monitor);
}
