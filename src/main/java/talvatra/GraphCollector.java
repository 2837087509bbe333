package talvatra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fed the log upward from the origin, it follows the origin's line and every line copied from a
 * followed one (branches, tags), recording a node for each revision that changes a followed
 * location (or, with reportChildren, a location below it). A deletion or replacement ends a line.
 */
final class GraphCollector implements LogMessageHandler
{
  private final SvnUrl targetUrl;
  private final SvnUrl searchRoot;
  private final UrlRevision origin;
  private final boolean reportChildren;
  private final RevisionGraph graph = new RevisionGraph();
  private final List lines = new ArrayList();
  private String failure;

  GraphCollector(SvnUrl targetUrl, SvnUrl searchRoot, UrlRevision origin, boolean reportChildren)
  {
    this.targetUrl = targetUrl;
    this.searchRoot = searchRoot;
    this.origin = origin;
    this.reportChildren = reportChildren;
  }

  @Override
  public void onEntry(LogEntry entry)
  {
    EntryChanges changes = new EntryChanges(entry, targetUrl);
    long revision = changes.getRevision();
    List paths = changes.getChangedPaths();

    if (lines.isEmpty())
    {
      startOrigin(revision, paths);
      return;
    }

    List followed = new ArrayList(lines);
    for (Iterator i = followed.iterator(); i.hasNext();)
    {
      Line line = (Line) i.next();
      if (line.end != Long.MAX_VALUE)
      {
        continue;
      }

      ChangedPath removal = findRemoval(paths, line.url);
      if (removal != null)
      {
        line.add(graph.add(line.url, revision, removal.getAction(), null));
        line.end = revision;
      }
      else if (findChange(paths, line.url) != null)
      {
        line.add(graph.add(line.url, revision, PathAction.MODIFIED, null));
      }
    }

    // Copies take the followed lines as they were at the copy source's revision.
    for (Iterator i = paths.iterator(); i.hasNext();)
    {
      ChangedPath change = (ChangedPath) i.next();
      PathRevision source = change.getCopyFrom();
      if (source == null || !searchRoot.isAncestorOf(change.getPath()))
      {
        continue;
      }

      for (Iterator j = followed.iterator(); j.hasNext();)
      {
        Line line = (Line) j.next();
        String rest = line.url.relativeTo(source.getUrl());
        if (rest != null && line.isAlive(source.getRevision()))
        {
          SvnUrl url = change.getPath().child(Paths.parse(rest));
          PathAction action = rest.isEmpty() ? change.getAction() : PathAction.ADDED;
          lines.add(new Line(url, graph.add(url, revision, action, line.nodeAt(source.getRevision()))));
        }
      }
    }
  }

  /** The first entry must be the origin's revision, with the origin's location at or below a changed path. */
  private void startOrigin(long revision, List paths)
  {
    ChangedPath change = null;
    for (Iterator i = paths.iterator(); i.hasNext();)
    {
      ChangedPath path = (ChangedPath) i.next();
      // the origin's own path wins over an ancestor
      if (path.getPath().equals(origin.getUrl()) || change == null && path.getPath().isAncestorOf(origin.getUrl()))
      {
        change = path;
      }
    }

    // Revision 0 holds the repository root without listing it.
    if (revision != origin.getRevision() || change == null && revision != 0)
    {
      failure = "The log of " + searchRoot + " does not show " + origin + " (first entry r" + revision + ")";
      throw new StopLogException(failure);
    }

    PathAction action = change != null && change.getPath().equals(origin.getUrl()) ? change.getAction() : PathAction.ADDED;
    lines.add(new Line(origin.getUrl(), graph.add(origin.getUrl(), revision, action, null)));
  }

  private static ChangedPath findRemoval(List paths, SvnUrl url)
  {
    for (Iterator i = paths.iterator(); i.hasNext();)
    {
      ChangedPath path = (ChangedPath) i.next();
      if ((path.getAction() == PathAction.DELETED || path.getAction() == PathAction.REPLACED) && path.getPath().isAncestorOf(url))
      {
        return path;
      }
    }
    return null;
  }

  private ChangedPath findChange(List paths, SvnUrl url)
  {
    for (Iterator i = paths.iterator(); i.hasNext();)
    {
      ChangedPath path = (ChangedPath) i.next();
      if (path.getPath().equals(url) || reportChildren && url.isAncestorOf(path.getPath()))
      {
        return path;
      }
    }
    return null;
  }

  /** Throws GraphBuildException when the log did not show the origin. */
  public RevisionGraph getGraph()
  {
    if (lines.isEmpty())
    {
      throw new GraphBuildException(failure != null ? failure : "The log of " + searchRoot + " does not reach " + origin);
    }
    return graph;
  }

  /** One location from where it appeared to where it was removed (end, exclusive). */
  private static final class Line
  {
    final SvnUrl url;
    final List nodes = new ArrayList();
    long end = Long.MAX_VALUE;

    Line(SvnUrl url, RevisionGraph.Node first)
    {
      this.url = url;
      nodes.add(first);
    }

    void add(RevisionGraph.Node node)
    {
      nodes.add(node);
    }

    boolean isAlive(long revision)
    {
      return ((RevisionGraph.Node) nodes.get(0)).getRevision() <= revision && revision < end;
    }

    /** The newest node at or before revision: the state a copy from that revision took. */
    RevisionGraph.Node nodeAt(long revision)
    {
      RevisionGraph.Node result = null;
      for (Iterator i = nodes.iterator(); i.hasNext();)
      {
        RevisionGraph.Node node = (RevisionGraph.Node) i.next();
        if (node.getRevision() <= revision)
        {
          result = node;
        }
      }
      return result;
    }
  }
}
