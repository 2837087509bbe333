/*
 * A row type whose only member returns the Vertex drawn for it.
 */
package talvatra;

public interface LayoutRow {
  Vertex getNode();
}
