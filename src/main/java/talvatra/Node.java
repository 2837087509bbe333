package talvatra;

/** The folder a selection lies in (a StatusEntry that is searched), and whether it is picked itself. */
public final class Node
{
  private final StatusEntry path;
  private final boolean selected;

  public Node(StatusEntry path, boolean selected)
  {
    this.path = path;
    this.selected = selected;
  }

  public StatusEntry getPath()
  {
    return path;
  }

  public boolean matches(boolean selected)
  {
    return this.selected == selected;
  }
}
