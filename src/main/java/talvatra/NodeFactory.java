/*
 * Builds a graph Vertex from any object its caller hands in.
 */
package talvatra;

public interface NodeFactory {
  Vertex createNode(Object object);
}
