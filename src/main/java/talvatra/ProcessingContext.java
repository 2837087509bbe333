package talvatra;

/** The selection a RevisionTask works on: the picked Local Changes rows and the folder they lie in. */
public interface ProcessingContext
{
  NodePaths getNodePaths();

  Node getNode();
}
