/*
 * Provides one shared, stateless comparator that orders tree nodes by comparing their names with
 * StringComparison.
 */
package talvatra;

import com.syntevo.common.gui.StringComparison;
import java.util.Comparator;

/** Orders tree nodes by name. */
public final class NodeComparator implements Comparator<TreeNode> {
  private static final NodeComparator INSTANCE = new NodeComparator();

  public static NodeComparator getInstance() {
    return INSTANCE;
  }

  @Override
  public int compare(TreeNode node1, TreeNode node2) {
    return StringComparison.compare(node1.getName(), node2.getName());
  }
}
