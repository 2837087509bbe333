package talvatra;

/** A file of the change tree. */
public interface LeafNode extends TreeNode {
}
