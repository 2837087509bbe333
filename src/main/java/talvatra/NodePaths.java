package talvatra;

import java.util.List;

/** The picked status entries (StatusEntry objects). */
public final class NodePaths
{
  private final List paths;

  public NodePaths(List paths)
  {
    this.paths = paths;
  }

  public List getPaths()
  {
    return paths;
  }

  /** With no entry picked, the whole folder is meant: every kind of node is included. */
  public boolean includes(NodeKind kind)
  {
    return paths.isEmpty();
  }
}
