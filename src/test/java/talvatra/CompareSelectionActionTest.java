package talvatra;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

public class CompareSelectionActionTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * makeRepository replaces this with the real repository's URL, so leaves made afterwards point
   * into it.
   */
  private SvnUrl root = new SvnUrl("file:///r");
  private final List requests = new ArrayList();
  private final List dialogs = new ArrayList();
  private final String trunk = "file:///r/trunk";
  /**
   * The button index the fake window returns; tests change it to pick a dialog button.
   */
  private int answer = Dialog.CLOSED;
  /**
   * Records each dialog and answers with answer as it stands at that moment.
   */
  private final ParentWindow window = dialog -> {
    dialogs.add(dialog);
    return answer;
  };

  @Test
  public void comparesSelectedRevisionWithWorkingCopyFile() throws Exception {
    File wc = makeRepository();
    // One leaf at r2 with the working copy at the repository root: a single file inside the
    // working copy is compared with its local file.
    action(root.getUrl(), wc, leaf(2, "/a.txt")).run();
    assertTrue(requests.get(0) instanceof FileCompareRequest);
    compareWindow().process((CompareRequest) requests.get(0));
    // The left side is the repository file at r2 ("one", "two") and the right side the edited
    // local file ("one", "three"), so the hunk swaps two for three.
    assertEquals("--- /a.txt@2\n+++ " + new File(wc, "a.txt") + "\n@@ -1,2 +1,2 @@\n one\n-two\n+three\n\n",
                 ((Dialog) dialogs.get(0)).getDetail());
  }

  @Test
  public void enablementRules() {
    ChangeLeaf x5 = leaf(5, "/x.txt"), y6 = leaf(6, "/y.txt"), z7 = leaf(7, "/z.txt");
    assertFalse(enabled(null));
    // Without a working copy a lone file is compared with its previous revision, which an r0 leaf
    // lacks.
    assertFalse(enabled(null, leaf(0, "/x.txt")));
    assertTrue(enabled(null, x5));
    assertTrue(enabled(null, x5, y6));
    // three files need a working copy, and none of them may lie in it
    assertFalse(enabled(null, x5, y6, z7));
    assertTrue(enabled(trunk, x5, y6, z7));
    // Mixing a file inside the working copy with one outside it disables the action.
    assertFalse(enabled(trunk, leaf(5, "/trunk/a.txt"), x5));
    // one file in the working copy is compared with it
    assertTrue(enabled(trunk, leaf(3, "/trunk/a.txt")));
    assertFalse(enabled(trunk, leaf(0, "/trunk/a.txt")));
  }

  @Test
  public void dispatchBranches() {
    // A lone modified file pairs its previous revision with its own: x.txt at 4 against x.txt at
    // 5.
    assertEquals(List.of(pair("/x.txt", 4, "/x.txt", 5)), pairs(null, leaf(5, "/x.txt")));
    // A file added as a copy pairs its copy source, a.txt at 5, with b.txt at 6 instead of its own
    // previous revision.
    assertEquals(List.of(pair("/a.txt", 5, "/b.txt", 6)), pairs(null, leaf(6, "/b.txt", new PathRevision(path("/a.txt"), 5))));
    // two files without a working copy: the older one on the left
    ChangeLeaf y7 = leaf(7, "/y.txt"), x3 = leaf(3, "/x.txt");
    assertEquals(List.of(pair("/x.txt", 3, "/y.txt", 7)), pairs(null, y7, x3));
    assertTrue(dialogs.isEmpty());

    // two files with a working copy: the user chooses
    answer = Dialog.FIRST;
    // FIRST ("Each Other") compares the two files with each other, the older on the left, as
    // happens without a working copy.
    assertEquals(List.of(pair("/x.txt", 3, "/y.txt", 7)), pairs(trunk, y7, x3));
    assertArrayEquals(new String[] {"Each Other", "Previous Versions"}, ((Dialog) dialogs.get(0)).getButtons());
    answer = Dialog.SECOND;
    // SECOND ("Previous Versions") compares each file with its own previous revision, listed x.txt
    // first although y.txt was selected first.
    assertEquals(List.of(pair("/x.txt", 2, "/x.txt", 3), pair("/y.txt", 6, "/y.txt", 7)),
                 pairs(trunk, y7, x3));
    answer = Dialog.CLOSED;
    // Closing the dialog sends no request.
    action(trunk, tmp.getRoot(), y7, x3).run();
    assertTrue(requests.isEmpty());

    // three files, one path twice: its first selection counts
    action(trunk, tmp.getRoot(), leaf(5, "/x.txt"), leaf(6, "/y.txt"), leaf(7, "/x.txt")).run();
    assertEquals(1, requests.size());
    assertTrue(requests.get(0) instanceof MultiFileCompareRequest);
    // The later x.txt at 7 is dropped, leaving x.txt 4 to 5 and y.txt 5 to 6, and three files give
    // one multi-file request.
    assertEquals(List.of(pair("/x.txt", 4, "/x.txt", 5), pair("/y.txt", 5, "/y.txt", 6)), ((CompareRequest) requests.get(0)).getPairs());
  }

  @Test
  public void compareWindowDiffsRepositoryContent() throws Exception {
    makeRepository();
    // a.txt did not exist in r0: all its lines are added
    compareWindow().process(new CompareRequest("t", List.of(pair("/a.txt", 1, "/a.txt", 2), pair("/a.txt", 0, "/a.txt", 1))));
    // Each pair gets its own section in list order; the r0 side has no lines, so its hunk header
    // reads -1,0.
    assertEquals("--- /a.txt@1\n+++ /a.txt@2\n@@ -1,1 +1,2 @@\n one\n+two\n\n--- /a.txt@0\n+++ /a.txt@1\n@@ -1,0 +1,1 @@\n+one\n\n",
                 ((Dialog) dialogs.get(0)).getDetail());
  }

  private CompareWindow compareWindow() {
    // Each URL gets a fresh SVNKit client; the progress monitor is ignored.
    return new CompareWindow(new ContentSource(new ClientProvider() {
      public LogClient clientFor(SvnUrl url) {
        return new LogClient(SVNClientImpl.newInstance(), url);
      }
      public LogClient clientFor(SvnUrl url, ProgressMonitor monitor) {
        return clientFor(url);
      }
    }), window);
  }

  /** r1 adds a.txt "one", r2 adds "two"; the working copy then replaces "two" by "three". */
  private File makeRepository() throws Exception {
    // A new repository in the temp folder; its URL becomes root so that path builds real paths.
    root = new SvnUrl(SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false).toString());
    File wc = tmp.newFolder("wc");
    ISVNClient client = SVNClientImpl.newInstance();
    client.checkout(root.getUrl(), wc.getPath(), org.apache.subversion.javahl.types.Revision.HEAD,
                    org.apache.subversion.javahl.types.Revision.HEAD, Depth.infinity, false, false);
    File file = new File(wc, "a.txt");
    Files.writeString(file.toPath(), "one\n");
    client.add(file.getPath(), Depth.infinity, false, false, false);
    // The message callback returns "r1" whatever the committed items.
    client.commit(Set.of(wc.getPath()), Depth.infinity, false, false, null, null, items -> "r1", null);
    Files.writeString(file.toPath(), "one\ntwo\n");
    client.commit(Set.of(wc.getPath()), Depth.infinity, false, false, null, null, items -> "r2", null);
    // Left uncommitted so the working copy differs from r2.
    Files.writeString(file.toPath(), "one\nthree\n");
    return wc;
  }

  private boolean enabled(String workingCopyUrl, ChangeLeaf... items) {
    return action(workingCopyUrl, tmp.getRoot(), items).isEnabled();
  }

  private List pairs(String workingCopyUrl, ChangeLeaf... items) {
    action(workingCopyUrl, tmp.getRoot(), items).run();
    assertEquals(1, requests.size());
    return ((CompareRequest) requests.remove(0)).getPairs();
  }

  /**
   * Builds the action over a fake selection whose request sink is requests::add. A leaf counts as
   * inside the working copy only when its path lies under workingCopyUrl, and it then maps to the
   * same relative path under wc.
   */
  private SelectionAction action(String workingCopyUrl, File wc, ChangeLeaf... items) {
    RepositoryContext context = context(workingCopyUrl, wc);
    return CompareSelectionAction.create(new SelectionContext() {
      public RepositoryContext getRepositoryContext() {
        return context;
      }
      public boolean isEmpty() {
        return items.length == 0;
      }
      public List getSelectedItems(boolean includeDirectories) {
        return Arrays.asList(items);
      }
      public List getSelectedFiles(boolean includeOutsideWorkingCopy, boolean includeFiles, boolean includeDirectories) {
        List result = new ArrayList();
        for (ChangeLeaf item : items)
          if (includeOutsideWorkingCopy || getRevisionedPath(item) != null)
            result.add(item);
        return result;
      }
      public RevisionedPath getRevisionedPath(RevisionItem item) {
        // Without a working-copy URL, or with a null relative path, the leaf has no local path.
        String relative = workingCopyUrl == null ? null : item.getPath().relativeTo(new SvnUrl(workingCopyUrl));
        return relative == null ? null : new RevisionedPath(new LocalPath(new File(wc, relative)), item.getPath());
      }
      public ParentWindow getViewContext() {
        return window;
      }
    }, null, null, null, requests::add, window);
  }

  private RepositoryContext context(String workingCopyUrl, File wc) {
    // Without a working-copy URL the local path wraps null, so the context has no working copy.
    RepositoryContext context = new RepositoryContext(root, new LocalPath(workingCopyUrl == null ? null : wc), null, null, null, null, null, null);
    context.setWorkingCopyUrl(workingCopyUrl == null ? null : new SvnUrl(workingCopyUrl));
    return context;
  }

  private ChangeLeaf leaf(long revision, String path) {
    return leaf(revision, path, null);
  }

  /** The leaf of a revision that changed (or, with a copy source, added) one file. */
  private ChangeLeaf leaf(long revision, String path, PathRevision copyFrom) {
    // A copy source turns the change into an addition; otherwise it is a plain modification.
    ChangedPath change = new ChangedPath(path(path), NodeKind.FILE, copyFrom == null ? PathAction.MODIFIED : PathAction.ADDED, copyFrom);
    RepositoryPath top = path("/");
    ChangeTreeNode node = ChangeTreeBuilder.build(new LogEntry(revision, "me", new Date(), "", List.of(change)), top, top, null);
    // Walks down single-child folders until reaching the one that holds the file's leaf.
    while (node.getEntries().isEmpty())
      node = (ChangeTreeNode) node.getChildren().get(0);
    return (ChangeLeaf) node.getEntries().get(0);
  }

  private RepositoryPath path(String path) {
    return RepositoryPath.create(root, path);
  }

  private DiffPair pair(String older, long olderRevision, String newer, long newerRevision) {
    return new DiffPair(new PathRevision(path(older), olderRevision), new PathRevision(path(newer), newerRevision));
  }
}
