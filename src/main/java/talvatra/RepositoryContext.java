package talvatra;

/** The repository and working copy the log window works on, made by the start. */
public final class RepositoryContext {
  private final SvnUrl repositoryRoot;
  private final LocalPath workingCopy;
  private final RepositoryLogCache logCache;
  private final CacheMode cacheMode;
  private final PathMapper pathMapper;
  private final CommandExecutor commandExecutor;
  private final StatusFactory statusFactory;
  private final RepositoryAccess repository;
  private SvnUrl workingCopyUrl;

  public RepositoryContext(SvnUrl repositoryRoot, LocalPath workingCopy, RepositoryLogCache logCache, CacheMode cacheMode,
                           PathMapper pathMapper, CommandExecutor commandExecutor, StatusFactory statusFactory,
                           RepositoryAccess repository) {
    this.repositoryRoot = repositoryRoot;
    this.workingCopy = workingCopy;
    this.logCache = logCache;
    this.cacheMode = cacheMode;
    this.pathMapper = pathMapper;
    this.commandExecutor = commandExecutor;
    this.statusFactory = statusFactory;
    this.repository = repository;
  }

  public SvnUrl getRepositoryRoot() {
    return repositoryRoot;
  }

  /** The working copy's root folder; not available when the log shows a URL alone. */
  public LocalPath getWorkingCopy() {
    return workingCopy;
  }

  /** The URL of the working copy's root folder (null without one); the start sets it. */
  public SvnUrl getWorkingCopyUrl() {
    return workingCopyUrl;
  }

  public void setWorkingCopyUrl(SvnUrl workingCopyUrl) {
    this.workingCopyUrl = workingCopyUrl;
  }

  public RepositoryLogCache getLogCache() {
    return logCache;
  }

  public CacheMode getCacheMode() {
    return cacheMode;
  }

  public PathMapper getPathMapper() {
    return pathMapper;
  }

  public CommandExecutor getCommandExecutor() {
    return commandExecutor;
  }

  public StatusFactory getStatusFactory() {
    return statusFactory;
  }

  public RepositoryAccess getRepository() {
    return repository;
  }

  public RepositoryContext getConfig() {
    return this;
  }

  /** A context is valid once its repository root is known. */
  public boolean isValid() {
    return repositoryRoot != null;
  }

  public RepositoryContext getSettings() {
    return this;
  }
}
