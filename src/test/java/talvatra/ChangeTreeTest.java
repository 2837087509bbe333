/*
 * Tests three things: building the change tree of one log entry, the previous-path labels of its
 * leaves, and the name and revision sort orders of table rows. Each tree test starts from the same
 * r7 entry. That entry creates branch b as a copy of /trunk@5, replaces a file with a copy from a
 * tag, adds a new file, modifies a file outside the src scope and modifies one outside the branch.
 * The assertions check how copy sources are carried down to paths that had no copy of their own.
 */
package talvatra;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChangeTreeTest {
  private static final SvnUrl REPO = new SvnUrl("file:///repo");

  /**
   * All paths sit in one fake repository, so equal strings give equal paths.
   */
  private static RepositoryPath path(String path) {
    return RepositoryPath.create(REPO, path);
  }

  /**
   * A null source marks a change that is not a copy; the revision is then dropped.
   */
  private static ChangedPath change(String path, NodeKind kind, PathAction action, String from, long revision) {
    return new ChangedPath(path(path), kind, action, from == null ? null : new PathRevision(path(from), revision));
  }

  // r7 made the branch b by copying /trunk@5, replaced a file by a copy from a tag and added one.
  private static LogEntry branchEntry() {
    return new LogEntry(7, "jo", null, "branch", Arrays.asList(
      change("/branches/b", NodeKind.DIRECTORY, PathAction.ADDED, "/trunk", 5),
      change("/branches/b/src/deep/New.txt", NodeKind.FILE, PathAction.ADDED, null, -1),
      change("/branches/b/src/a.txt", NodeKind.FILE, PathAction.REPLACED, "/tags/t/a.txt", 3),
      change("/branches/b/doc/readme.txt", NodeKind.FILE, PathAction.MODIFIED, null, -1),
      change("/trunk/x.txt", NodeKind.FILE, PathAction.MODIFIED, null, -1)));
  }

  /**
   * The tree is rooted at the branch but only takes in changes under its src folder.
   */
  private static ChangeTreeNode buildTree() {
    return ChangeTreeBuilder.build(branchEntry(), path("/branches/b"), path("/branches/b/src"), new PathFormatter());
  }

  @Test
  public void buildsTreeOfScopeWithPreviousPaths() {
    final ChangeTreeNode root = buildTree();

    // The root is outside the scope but keeps its own change and copy source.
    assertEquals("b", root.getName());
    assertEquals(PathAction.ADDED, root.getAction());
    assertEquals(path("/trunk"), root.getPreviousPath());
    assertEquals(5, root.getPreviousRevision());
    assertEquals(0, root.getEntries().size());
    assertEquals(1, root.getChildren().size()); // doc/ is out of scope, /trunk/x.txt out of root

    final ChangeTreeNode src = (ChangeTreeNode) root.getChildren().get(0);
    assertEquals("src", src.getName());
    // src itself was not changed in r7, so it has no action and no copy source, and -1 stands for
    // the missing revision.
    assertNull(src.getAction());
    assertNull(src.getPreviousPath());
    assertEquals(-1, src.getPreviousRevision());
    assertSame(root, src.getNode());

    // The file's own copy source wins over the branch's.
    final ChangeLeaf a = (ChangeLeaf) src.getEntries().get(0);
    assertEquals(path("/branches/b/src/a.txt"), a.getPath());
    assertEquals(PathAction.REPLACED, a.getAction());
    assertEquals(path("/tags/t/a.txt"), a.getPreviousPath());
    assertEquals(3, a.getPreviousRevision());

    // New.txt was added without a copy source, so its previous path comes from the branch copy:
    // /branches/b maps to /trunk, giving /trunk/src/deep/New.txt at revision 5.
    final ChangeTreeNode deep = (ChangeTreeNode) src.getChildren().get(0);
    final ChangeLeaf added = (ChangeLeaf) deep.getEntries().get(0);
    assertEquals("deep", deep.getName());
    assertEquals("New.txt", added.getName());
    assertEquals(path("/trunk/src/deep/New.txt"), added.getPreviousPath());
    assertEquals(5, added.getPreviousRevision());
    // Each leaf keeps the log entry it came from as its context.
    assertEquals(7, added.getContext().getRevision());

    // The revision graph's search gives the same answer; no copy above a path gives null.
    final OriginSearch search = new OriginSearch(new EntryChanges(branchEntry(), path("/branches/b")));
    // readme.txt lies outside the tree's scope, but the search still maps it through the branch
    // copy to /trunk/doc/readme.txt at 5.
    assertEquals(new UrlRevision(path("/trunk/doc/readme.txt"), 5), search.findOrigin(path("/branches/b/doc/readme.txt")));
    assertNull(search.findOrigin(path("/trunk/x.txt")));
    // No change of r7 lies under /tags, so the builder returns null instead of an empty root.
    assertNull(ChangeTreeBuilder.build(branchEntry(), path("/tags"), path("/tags"), new PathFormatter()));
  }

  @Test
  public void previousPathLabels() {
    final ChangeTreeNode root = buildTree();
    final ChangeTreeNode src = (ChangeTreeNode) root.getChildren().get(0);
    final ChangeLeaf a = (ChangeLeaf) src.getEntries().get(0);
    final ChangeLeaf added = (ChangeLeaf) ((ChangeTreeNode) src.getChildren().get(0)).getEntries().get(0);
    // Built with a null previous path and -1, unlike the leaves taken from the tree.
    final ChangeLeaf plain = ChangeLeaf.create(src, RelativePath.create(RelativePath.ROOT, "c.txt"), PathAction.MODIFIED,
                                               path("/branches/b/src/c.txt"), null, -1, branchEntry());
    final RevisionLabelProvider labels = new RevisionLabelProvider(new PathFormatter());

    assertNull(labels.formatText(added)); // no root yet
    labels.setRoot(new RootHolder(path("/trunk")));
    // With /trunk as the root, a previous path under it is shown relative to the root with its
    // revision in parentheses; a.txt's source lies under /tags and keeps its full path.
    assertEquals("src/deep/New.txt (5)", labels.formatText(added));
    assertEquals("/tags/t/a.txt (3)", labels.formatText(a));
    // A leaf without a previous path gives an empty cell.
    assertNull(labels.formatText(plain));
    assertEquals("Previous Path", labels.getName());
  }

  @Test
  public void nameAndRevisionOrder() {
    final ChangeTreeNode src = (ChangeTreeNode) buildTree().getChildren().get(0);
    final List leaves = new ArrayList();
    for (String name : new String[] {"b.txt", "a.txt", "B.txt"}) {
      leaves.add(ChangeLeaf.create(src, RelativePath.create(RelativePath.ROOT, name), PathAction.ADDED,
                                   path("/branches/b/src/" + name), null, -1, branchEntry()));
    }
    final ChangeColumnLabelProvider names = new ChangeColumnLabelProvider();

    // Ascending order ignores case first and then puts B.txt before b.txt; descending order is the
    // exact reverse.
    leaves.sort((x, y) -> names.compareFor(x, y, true));
    assertEquals(Arrays.asList("a.txt", "B.txt", "b.txt"), texts(names, leaves));
    leaves.sort((x, y) -> names.compareFor(x, y, false));
    assertEquals(Arrays.asList("b.txt", "B.txt", "a.txt"), texts(names, leaves));

    final List rows = new ArrayList();
    for (long revision : new long[] {7, 12, 3}) {
      // The extractor reads only the revision, so the rows carry empty entries and no second
      // value.
      rows.add(new LogRow(new LogEntry(revision, "jo", null, "", new ArrayList()), null));
    }
    final RevisionValueExtractor revisions = new RevisionValueExtractor();

    // Revisions 7, 12 and 3 sort to 3, 7, 12 ascending and 12, 7, 3 descending; the checks look
    // only at the two ends.
    rows.sort((x, y) -> revisions.compare(x, y, true));
    assertEquals(3, ((LogRow) rows.get(0)).getEntry().getRevision());
    assertEquals(12, ((LogRow) rows.get(2)).getEntry().getRevision());
    rows.sort((x, y) -> revisions.compare(x, y, false));
    assertEquals(12, ((LogRow) rows.get(0)).getEntry().getRevision());
    assertEquals(3, ((LogRow) rows.get(2)).getEntry().getRevision());
  }

  /**
   * Collects each leaf's name-column text in list order.
   */
  private static List texts(ChangeColumnLabelProvider names, List leaves) {
    final List result = new ArrayList();
    for (Object leaf : leaves) {
      result.add(names.getTextFor(leaf));
    }
    return result;
  }
}
