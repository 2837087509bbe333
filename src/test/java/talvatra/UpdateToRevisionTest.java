/*
 * Tests the action that updates one selected file of a working copy to the revision of its log
 * entry, and a toggle bound to a boolean setting. The test class is itself the Control: showDialog
 * records the dialog and returns `answer`, showError collects errors, and setProgress samples the
 * lock while updating. Selection is a hand-built SelectionContext whose RepositoryContext carries
 * a CommandExecutor sharing the test's lock. That executor counts `refreshed` down, so tests wait
 * on the latch before checking the file.
 */
package talvatra;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

public class UpdateToRevisionTest implements Control {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Only a base for repository paths; each selected path is the file name under it.
   */
  private static final SvnUrl ROOT = new SvnUrl("file:///nowhere");

  private final LockState lock = new LockState();
  private final List errors = new ArrayList();
  /**
   * The latch counts once: a wait succeeds once any command has finished, and enablementRules
   * expects one-second wait to fail.
   */
  private final CountDownLatch refreshed = new CountDownLatch(1);
  /**
   * FIRST accepts the action's question unless a test changes it.
   */
  private int answer = Dialog.FIRST;
  private Dialog asked;
  private boolean lockedDuringUpdate;
  private File wc;
  private File file;
  private Selection selection;

  @Before
  public void select() throws Exception {
    wc = tmp.newFolder("wc");
    file = new File(wc, "a.txt");
    Files.writeString(file.toPath(), "two\n");
    selection = new Selection(wc);
    // Before each test a.txt reads "two" and is selected at revision 1; until checkout runs, wc is
    // a plain folder.
    selection.select(1, file);
  }

  /** Makes wc a checkout of a new repository where a.txt reads "one" in r1 and "two" in r2 (HEAD). */
  private void checkout() throws Exception {
    String url = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false).toString();
    SVNClientImpl client = SVNClientImpl.newInstance();
    // The new repository is empty, so this checks out r0; the file already written is then added.
    client.checkout(url, wc.getPath(), Revision.HEAD, Revision.HEAD, Depth.infinity, false, false);
    client.add(file.getPath(), Depth.empty, false, false, false);
    for (String text : new String[] {"one\n", "two\n"}) {
      Files.writeString(file.toPath(), text);
      // The commits give r1 with "one" and r2 with "two".
      client.commit(Collections.singleton(wc.getPath()), Depth.infinity, false, false, null, null, null, null);
    }
    client.update(Collections.singleton(wc.getPath()), Revision.HEAD, Depth.infinity, false, false, false, false);
    // The client was only needed to set up the working copy, so its resources are released.
    client.dispose();
  }

  @Test
  public void updatesSelectedFileToItsRevision() throws Exception {
    checkout();
    UpdateToRevisionAction action = UpdateToRevisionAction.create(selection, lock, this);
    assertTrue(action.isEnabled());
    action.run();
    // The question names revision 1, the revision the file was selected at.
    assertTrue(asked.getMessage().contains("revision 1"));
    assertTrue(refreshed.await(30, TimeUnit.SECONDS));
    assertEquals("one\n", Files.readString(file.toPath()));
    // The lock was held while "Updating" progress was reported and was released afterwards.
    assertTrue(lockedDuringUpdate);
    assertFalse(lock.isLocked());
    assertEquals(Collections.emptyList(), errors);
  }

  @Test
  public void togglesSettingAndCheckMark() {
    BooleanSetting stopOnCopy = new BooleanSetting(false);
    ToggleFlagAction toggle = new ToggleFlagAction(stopOnCopy, selection);
    assertTrue(toggle.isCheckable() && toggle.isEnabled() && !toggle.isChecked());
    toggle.run();
    assertTrue(stopOnCopy.getValue() && toggle.isChecked());
    toggle.run();
    assertFalse(stopOnCopy.getValue() || toggle.isChecked());
  }

  @Test
  public void enablementRules() throws Exception {
    Selection noWorkingCopy = new Selection(null);
    // With no working copy, create returns no action.
    assertNull(UpdateToRevisionAction.create(noWorkingCopy, lock, this));

    UpdateToRevisionAction action = UpdateToRevisionAction.create(selection, lock, this);
    lock.setLocked(true);
    action.updateState();
    assertFalse(action.isEnabled());
    lock.setLocked(false);

    // Adds a second item, so two files are selected.
    selection.select(1, new File(wc, "b.txt"));
    action.updateState();
    assertFalse("two files", action.isEnabled());
    selection.items.clear();
    selection.select(0, file);
    action.updateState();
    // An item at revision 0 alone also disables the action.
    assertFalse("revision 0", action.isEnabled());

    selection.items.clear();
    selection.select(1, file);
    action.updateState();
    // SECOND declines the question: the dialog is shown but no command runs, so the latch stays
    // closed and the file keeps r2's text.
    answer = Dialog.SECOND;
    action.run();
    assertNotNull(asked);
    assertFalse("no command ran", refreshed.await(1, TimeUnit.SECONDS));
    assertEquals("two\n", Files.readString(file.toPath()));
  }

  @Test
  public void fileOutsideAnyWorkingCopyIsShownAsError() throws Exception {
    // Without checkout, a.txt is in no working copy; the failure reaches showError as an
    // SvnHintException and the lock is released.
    UpdateToRevisionAction.create(selection, lock, this).run();
    assertTrue(refreshed.await(30, TimeUnit.SECONDS));
    assertTrue(errors.get(0) instanceof SvnHintException);
    assertFalse(lock.isLocked());
  }

  public int showDialog(Dialog dialog) {
    asked = dialog;
    return answer;
  }

  public void setActive(boolean active) {
  }

  public void setProgress(String text, int percent) {
    // Only progress texts beginning with "Updating" sample the lock.
    if (text.startsWith("Updating"))
      lockedDuringUpdate = lock.isLocked();
  }

  public void showError(Throwable error) {
    errors.add(error);
  }

  private final class Selection implements SelectionContext {
    final List items = new ArrayList();
    final Map paths = new HashMap();
    final RepositoryContext context;

    Selection(File workingCopy) {
      context = new RepositoryContext(ROOT, new LocalPath(workingCopy), null, null, null,
          new CommandExecutor(lock, UpdateToRevisionTest.this, refreshed::countDown), null, null);
    }

    void select(long revision, File local) {
      RepositoryPath path = RepositoryPath.create(ROOT, "/" + local.getName());
      LogEntry entry = new LogEntry(revision, "me", new Date(), "", Collections.emptyList());
      // A MODIFIED change leaf for the entry; paths maps it to its local file and repository path
      // for getRevisionedPath.
      Object leaf = ChangeLeaf.create(null, Paths.parse(path.getDisplayName()), PathAction.MODIFIED, path, null, -1, entry);
      items.add(leaf);
      paths.put(leaf, new RevisionedPath(new LocalPath(local), path));
    }

    public RepositoryContext getRepositoryContext() {
      return context;
    }

    public boolean isEmpty() {
      return items.isEmpty();
    }

    /**
     * Both selection queries ignore their flags and return the same live list.
     */
    public List getSelectedItems(boolean includeDirectories) {
      return items;
    }

    public List getSelectedFiles(boolean outside, boolean files, boolean directories) {
      return items; // every selected item maps into the working copy
    }

    public RevisionedPath getRevisionedPath(RevisionItem item) {
      return (RevisionedPath) paths.get(item);
    }

    public ParentWindow getViewContext() {
      // The test itself serves as the view context.
      return UpdateToRevisionTest.this;
    }
  }
}
