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
    List rows = new ArrayList();
    for (Iterator i = graph.getNodes().iterator(); i.hasNext();)
    {
      RevisionGraph.Node node = (RevisionGraph.Node) i.next();
      RevisionGraph.Node from = node.getCopiedFrom();
      rows.add(new String[] {
          format(node.getUrl()),
          String.valueOf(node.getRevision()),
          node.getAction().toString(),
          from != null ? format(from.getUrl()) + "@" + from.getRevision() : ""});
    }

    UrlRevision target = request.getRootRevision();
    Dialog dialog = new Dialog("Revision Graph", "Revision graph of " + format(target.getUrl()) + "@" + target.getRevision(),
                               "Searched in " + searchRoot, new String[] {"Close"}, parent);
    dialog.setTable(new String[] {"Location", "Revision", "Action", "Copied From"}, rows);
    dialog.open();
    return Outcome.DONE;
  }

  private static String format(SvnUrl url)
  {
    return url instanceof RepositoryPath ? ((RepositoryPath) url).getDisplayString() : url.toString();
  }
}
