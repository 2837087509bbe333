/*
 * Names the kinds of node a selection may cover: files, folders, or every kind.
 */
package talvatra;

public enum NodeKind {
  FILE, DIRECTORY, ALL
}
