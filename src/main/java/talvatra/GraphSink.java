package talvatra;

/** Receives a built revision graph, e.g. to show it. */
public interface GraphSink
{
  Outcome consume(GraphRequest request, SvnUrl searchRoot, RevisionGraph graph, RepositoryContext options, RequestContext context);
}
