package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The nodes of a revision graph in the order they were recorded (by revision). */
public final class RevisionGraph
{
  private final List nodes = new ArrayList();

  Node add(SvnUrl url, long revision, PathAction action, Node copiedFrom)
  {
    Node node = new Node(url, revision, action, copiedFrom);
    nodes.add(node);
    return node;
  }

  public List getNodes()
  {
    return Collections.unmodifiableList(nodes);
  }

  /** A revision that changed a followed location; copiedFrom is set where a copy began its line. */
  public static final class Node
  {
    private final SvnUrl url;
    private final long revision;
    private final PathAction action;
    private final Node copiedFrom;

    private Node(SvnUrl url, long revision, PathAction action, Node copiedFrom)
    {
      this.url = url;
      this.revision = revision;
      this.action = action;
      this.copiedFrom = copiedFrom;
    }

    public SvnUrl getUrl()
    {
      return url;
    }

    public long getRevision()
    {
      return revision;
    }

    public PathAction getAction()
    {
      return action;
    }

    public Node getCopiedFrom()
    {
      return copiedFrom;
    }

    @Override
    public String toString()
    {
      return url + "@" + revision;
    }
  }
}
