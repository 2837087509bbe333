/*
 * Shows a built revision graph as a table in one dialog on the parent window: every graph node
 * becomes a row of location, revision, action and copy source, the search root goes in the detail
 * text, and DONE is returned once open comes back.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The program's revision graph window: a dialog listing the graph, one row a node. */
public final class GraphWindow implements GraphSink
{
  private final ParentWindow parent;

  public GraphWindow(ParentWindow parent)
  {
    this.parent = parent;
  }

  @Override
  public Outcome consume(GraphRequest request, SvnUrl searchRoot, RevisionGraph graph, RepositoryContext options, RequestContext context)
  {
    SvnUrl root = options.getRepositoryRoot();
    List rows = new ArrayList();
    for (Iterator i = graph.getNodes().iterator(); i.hasNext();)
    {
      RevisionGraph.Node node = (RevisionGraph.Node) i.next();
      // Null when the node was not copied; its cell then stays empty.
      RevisionGraph.Node from = node.getCopiedFrom();
      rows.add(new String[] {
          format(node.getUrl(), root),
          String.valueOf(node.getRevision()),
          node.getAction().toString(),
          from != null ? format(from.getUrl(), root) + "@" + from.getRevision() : ""});
    }

    UrlRevision target = request.getRootRevision();
    Dialog dialog = new Dialog("Revision Graph", "Revision graph of " + format(target.getUrl(), root) + "@" + target.getRevision(),
                               "Searched in " + searchRoot, new String[] {"Close"}, parent);
    dialog.setTable(new String[] {"Location", "Revision", "Action", "Copied From"}, rows);
    dialog.open();
    return Outcome.DONE;
  }

  /** The path inside the repository where it is known, else the full URL. */
  private static String format(SvnUrl url, SvnUrl root)
  {
    if (url instanceof RepositoryPath)
    {
      return ((RepositoryPath) url).getDisplayString();
    }
    // A URL with no known repository path is shown relative to the root, e.g. root .../repo and
    // .../repo/trunk/a give /trunk/a; a URL outside the root keeps its full text.
    String relative = url.relativeTo(root);
    return relative != null ? "/" + relative : url.toString();
  }
}
