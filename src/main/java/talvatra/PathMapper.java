package talvatra;

import java.util.Map;

/** Maps locations to PathMappings; holds only the mappings it is given (the program's: none). */
public final class PathMapper
{
  private final Map mappings;

  /** mappings: SvnUrl to PathMapping. */
  public PathMapper(Map mappings)
  {
    this.mappings = mappings;
  }

  /** The mapping of url, or unless exact, of its nearest mapped ancestor; null if none. */
  public PathMapping getMapping(SvnUrl url, boolean exact)
  {
    for (SvnUrl at = url; at != null; at = exact ? null : at.getParent())
    {
      PathMapping mapping = (PathMapping) mappings.get(at);
      if (mapping != null)
      {
        return mapping;
      }
    }
    return null;
  }
}
