package talvatra;

/** The location whose graph is built, at a revision or, without one, at its latest revision. */
public final class RevisionTarget
{
  private final SvnUrl path;
  private final Long revision;

  public RevisionTarget(SvnUrl path, Long revision)
  {
    this.path = path;
    this.revision = revision;
  }

  public SvnUrl getPath()
  {
    return path;
  }

  public Long getRevision()
  {
    return revision;
  }

  @Override
  public String toString()
  {
    return revision != null ? path + "@" + revision : path.toString();
  }
}
