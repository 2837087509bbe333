/*
 * Tests move detection in a working copy: which missing and unversioned files are paired as moves,
 * how line similarity is scored and filtered, and what the task shows. Before each test a fresh
 * local repository is checked out holding four committed files, a.txt to d.txt, of ten numbered
 * lines each. The task runs in the background, so the control puts the dialogs and errors it
 * receives into the shown queue and the tests poll it. Every dialog is answered with its first
 * button.
 */
package talvatra;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

public class DetectMovesTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Filled from the task's thread and read by the test thread, hence a blocking queue with timed
   * polls.
   */
  private final BlockingQueue<Object> shown = new LinkedBlockingQueue<>();
  /**
   * One test locks it to check that no task starts.
   */
  private final LockState gate = new LockState();
  private File wc;

  private final Control control = new Control() {
    // Records the dialog and picks its first button.
    public int showDialog(Dialog dialog) { shown.add(dialog); return Dialog.FIRST; }
    public void setActive(boolean active) {}
    public void setProgress(String text, int percent) {}
    public void showError(Throwable error) { shown.add(error); }
  };
  private final TaskOptions options = new TaskOptions() {
    public LockState getGate() { return gate; }
    public ProgressMonitor getProgressMonitor() { return control; }
    public RequestContext getRequestContext() { return null; }
    public Control getControl() { return control; }
  };

  @Before
  public void checkout() throws Exception {
    File repo = tmp.newFolder("repo");
    SVNRepositoryFactory.createLocalRepository(repo, true, false);
    wc = tmp.newFolder("wc");
    ISVNClient client = SVNClientImpl.newInstance();
    client.checkout("file://" + repo.getAbsolutePath(), wc.getPath(), Revision.HEAD, Revision.HEAD, Depth.infinity, false, false);
    for (String name : new String[] {"a", "b", "c", "d"}) {
      // Each file's lines carry its own prefix, so no two of these files share a line.
      write(name + ".txt", numbered(name, 10));
      client.add(file(name + ".txt").getPath(), Depth.empty, false, false, false);
    }
    client.commit(Collections.singleton(wc.getPath()), Depth.infinity, false, false, null, null, items -> "add", info -> {});
    client.dispose();
  }

  @Test
  public void detectsMovesInTheWholeWorkingCopy() throws Exception {
    File sub = file("sub");
    sub.mkdir();
    List<String> edited = numbered("a", 9);
    edited.add("changed");
    write("sub/renamed.txt", edited);
    move("b.txt", "b2.txt");
    move("c.txt", "sub/c.txt");
    file("a.txt").delete();
    file("d.txt").delete();
    write("other.txt", numbered("x", 5));

    // An empty row list searches the whole working copy.
    assertNotNull(create(Collections.emptyList()));
    Dialog dialog = nextDialog();
    assertEquals("Detect Moves", dialog.getTitle());
    assertEquals(DetectMovesTexts.getColumnsHint(), dialog.getMessage());
    assertEquals(Arrays.asList("Source", "Target", "Similarity", "Source Path", "Target Path"), Arrays.asList(dialog.getColumns()));
    String root = wc.getPath(), sp = sub.getPath();
    // A source cell is blank where it equals the target: b.txt stayed in its folder and c.txt kept
    // its name. d.txt and other.txt share no lines, so they give no row, and a.txt matches
    // renamed.txt on 9 of 10 lines.
    assertArrayEquals(new String[][] {
        {"b.txt", "b2.txt", "100 %", "", root},
        {"", "c.txt", "100 %", root, sp},
        {"a.txt", "renamed.txt", "90 %", root, sp}}, dialog.getRows().toArray());
  }

  @Test
  public void similarityRuleFilterThresholdAndBestSourcePerTarget() throws Exception {
    List<String> a = numbered("a", 10);
    List<String> edited = numbered("a", 9);
    edited.add("changed");
    List<String> longer = new ArrayList<>(a);
    longer.addAll(numbered("n", 10));
    List<String> reversed = new ArrayList<>(a);
    Collections.reverse(reversed);
    write("edited.txt", edited);        // 9 of 10 lines: 2 * 9 / 20 = 90
    write("longer.txt", longer);        // 2 * 10 / 30 = 66
    write("reversed.txt", reversed);    // line order does not count: 100
    write("part.txt", a.subList(0, 3)); // 2 * 3 / 13 = 46
    file("a.txt").delete();
    Set sources = Collections.singleton(key("a.txt"));
    Set targets = new HashSet(Arrays.asList(key("edited.txt"), key("longer.txt"), key("reversed.txt"), key("part.txt")));

    // The default filter leaves out part.txt at 46 but keeps longer.txt at 66; a threshold of 70
    // drops longer.txt as well.
    assertEquals(map("edited.txt", 90, "longer.txt", 66, "reversed.txt", 100), match(new SimilarityFilter(), sources, targets));
    assertEquals(map("edited.txt", 90, "reversed.txt", 100), match(new SimilarityFilter(70), sources, targets));
    // Repeated lines count once per match: 2 * 1 / (1 + 4) = 40.
    assertEquals(40, MovesMatcher.similarity(Arrays.asList("a1", "a1", "a1", "a1"), Arrays.asList("a1")));

    // Target t has two candidate sources, at 60 and 80; only b.txt's 80 may stay, while u keeps
    // its single candidate at 70.
    Set candidates = new HashSet(Arrays.asList(new MovesMatcher.Move(key("a.txt"), key("t"), 60),
        new MovesMatcher.Move(key("b.txt"), key("t"), 80), new MovesMatcher.Move(key("a.txt"), key("u"), 70)));
    MoveDetector detector = new MoveDetector(candidates, null, null, null, null, null, null, null, control);
    CountDownLatch done = new CountDownLatch(1);
    // The latch waits until the passed task has run before the moves are read.
    detector.start(new BackgroundTask() { protected void runTask() { done.countDown(); } });
    assertTrue(done.await(20, TimeUnit.SECONDS));
    Map picked = new HashMap();
    for (MovesMatcher.Move move : (Set<MovesMatcher.Move>) detector.getMoves())
      picked.put(move.getTarget().toString(), move.getSimilarity());
    assertEquals(map(key("t").toString(), 80, key("u").toString(), 70), picked);
  }

  @Test
  public void selectedRowsWithoutMatchShowMessageAndLockedGateOffersNoTask() throws Exception {
    move("b.txt", "b2.txt");
    file("d.txt").delete();
    write("other.txt", numbered("x", 5));
    // The folder row is not searched for selected rows, so the move of b.txt is not found.
    assertNotNull(create(Arrays.asList(new VersionedEntry(key("d.txt"), EntryValue.MISSING),
        new VersionedEntry(key("other.txt"), EntryValue.UNVERSIONED), new StatusEntry(key("")))));
    Dialog dialog = nextDialog();
    assertEquals("No potentially moved files could be detected.", dialog.getMessage());
    assertNull(dialog.getColumns());

    // With the gate locked, create returns null, and no dialog or error arrives within 300 ms.
    gate.setLocked(true);
    assertNull(create(Collections.emptyList()));
    assertNull(shown.poll(300, TimeUnit.MILLISECONDS));
  }

  private RevisionGraphTask create(List rows) {
    // The root node is the working-copy folder, and the node paths are the given rows.
    ProcessingContext context = new ProcessingContext() {
      public NodePaths getNodePaths() { return new NodePaths(rows); }
      public Node getNode() { return new Node(new StatusEntry(new EntryKey(wc)), false); }
    };
    return RevisionGraphTask.create(context, new Selection(null, new SimilarityFilter(), false), null, null, null, null, null, null, options);
  }

  private Dialog nextDialog() throws InterruptedException {
    // A reported error fails the test with the error attached; a timeout returns null.
    Object next = shown.poll(30, TimeUnit.SECONDS);
    if (next instanceof Throwable)
      throw new AssertionError(next);
    return (Dialog) next;
  }

  /**
   * Runs the matcher with no revision limit and maps each target's file name to its similarity.
   */
  private Map match(SimilarityFilter filter, Set sources, Set targets) {
    Map result = new HashMap();
    for (MovesMatcher.Move move : (Set<MovesMatcher.Move>) new MovesMatcher(null, filter).match(sources, targets, RevisionRange.UNLIMITED, control))
      result.put(move.getTarget().getFile().getName(), move.getSimilarity());
    return result;
  }

  /**
   * Builds a map from alternating keys and values.
   */
  private static Map map(Object... keysAndValues) {
    Map result = new HashMap();
    for (int i = 0; i < keysAndValues.length; i += 2)
      result.put(keysAndValues[i], keysAndValues[i + 1]);
    return result;
  }

  /**
   * Lines prefix1 to prefixN, for example a1 to a10.
   */
  private static List<String> numbered(String prefix, int count) {
    List<String> lines = new ArrayList<>();
    for (int i = 1; i <= count; i++)
      lines.add(prefix + i);
    return lines;
  }

  private File file(String path) { return new File(wc, path); }

  private EntryKey key(String path) { return new EntryKey(file(path)); }

  private void write(String path, List<String> lines) throws Exception {
    Files.write(file(path).toPath(), lines);
  }

  private void move(String from, String to) {
    // A plain file-system rename, not svn move, so Subversion sees one missing file and one
    // unversioned file.
    assertTrue(file(from).renameTo(file(to)));
  }
}
