package talvatra;

/**
 * A task over the selection of a processing context: either the selected node as a whole or the
 * selected paths. Subclasses call initialize() last in their constructor.
 */
public abstract class RevisionTask
{
  private final ProcessingContext context;
  protected final TaskOptions taskOptions;

  protected RevisionTask(ProcessingContext context, TaskOptions options)
  {
    this.context = context;
    this.taskOptions = options;
  }

  protected final void initialize()
  {
    NodePaths paths = context.getNodePaths();
    Node node = context.getNode();
    if (accepts(paths, node))
    {
      processNode(context, node);
    }
    else
    {
      processPaths(context, paths);
    }
  }

  protected abstract boolean accepts(NodePaths paths, Node node);

  protected abstract void processNode(ProcessingContext context, Node node);

  protected abstract void processPaths(ProcessingContext context, NodePaths paths);
}
