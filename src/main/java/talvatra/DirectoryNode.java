package talvatra;

import java.util.List;

/** A folder of the change tree: its sub-folders (children) and its files (entries). */
public interface DirectoryNode extends TreeNode {
  List getChildren();

  List getEntries();
}
