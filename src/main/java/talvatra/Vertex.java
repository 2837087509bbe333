/*
 * Exposes the object a graph vertex wraps and its integer depth.
 */
package talvatra;

public interface Vertex {
  Object getObject();

  int getDepth();
}
