package talvatra;

/** A node of the change tree. */
public interface TreeNode {
  String getName();

  /** The parent node, null for the root. */
  Object getNode();
}
