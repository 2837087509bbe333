package talvatra;

/** The root a mapped location's graph is searched in. */
public final class PathMapping
{
  private final SvnUrl target;

  public PathMapping(SvnUrl target)
  {
    this.target = target;
  }

  public SvnUrl getTarget()
  {
    return target;
  }
}
