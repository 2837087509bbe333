/*
 * Tests the repository log cache against a real local Subversion repository that is created in a
 * temporary folder before each test. Each test opens the cache from an index file and a cache
 * folder under the temporary home, then asks it for the trunk log. A scripted TaskContext answers
 * the cache's questions and records every dialog in `asked`. The tests cover building and querying
 * the cache, skipping it and logging from the server, a replaced repository, an empty
 * whole-repository cache and a malformed index. makeRepository must run before openCache, because
 * the cache is keyed by the root URL it produces.
 */
package talvatra;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.CopySource;
import org.apache.subversion.javahl.types.Depth;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

public class LogCacheTest {
  private static final org.apache.subversion.javahl.types.Revision SVN_HEAD = org.apache.subversion.javahl.types.Revision.HEAD;
  /**
   * WHOLE and SKIP are prefixes of button labels: answering matches with startsWith, so a button
   * may carry more text, such as the URL after the label in the first question.
   */
  private static final String WHOLE = LogCacheMessages.getWholeRepositoryOption();
  private static final String SKIP = LogCacheMessages.getSkipCacheOption();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * This client only builds and changes the repository; the cache gets its own clients through
   * provider.
   */
  private final ISVNClient svn = SVNClientImpl.newInstance();
  /**
   * Hands out a new LogClient for every URL and ignores the progress monitor, so fetches report no
   * progress.
   */
  private final ClientProvider provider = new ClientProvider() {
    public LogClient clientFor(SvnUrl url) {
      return new LogClient(SVNClientImpl.newInstance(), url);
    }

    public LogClient clientFor(SvnUrl url, ProgressMonitor monitor) {
      return clientFor(url);
    }
  };
  /**
   * Every dialog given to an answering context is appended here in order, so its size counts the
   * questions asked during one test and index 1 is the second question.
   */
  private final List asked = new ArrayList();
  private File repository;
  private File index;
  private File caches;
  private String root;
  private SvnUrl trunk;

  @Before
  public void createRepository() throws Exception {
    repository = new File(tmp.getRoot(), "repo");
    // Both the index and the cache folder lie under tmp/home; openCache reads the index, and
    // emptyWholeRepositoryCacheAsksToRemove expects the caches folder to be left empty.
    index = new File(tmp.getRoot(), "home/logcache.xml");
    caches = new File(tmp.getRoot(), "home/caches");
    // The author of every commit that follows; the first test reads it back from a cached entry.
    svn.username("alice");
    makeRepository();
  }

  /** r1 proj/trunk and proj/branches, r2 adds trunk/a.txt, r3 edits it. */
  private void makeRepository() throws Exception {
    // Creates a file-based repository and keeps its root URL as a string; openCache keys the cache
    // by this root.
    root = SVNRepositoryFactory.createLocalRepository(repository, true, false).toString();
    trunk = new SvnUrl(root + "/proj/trunk");
    // makeParents is true, so one commit, r1, creates proj together with trunk and branches.
    svn.mkdir(Set.of(trunk.getUrl(), root + "/proj/branches"), true, null, m -> "layout", null);
    File wc = tmp.newFolder();
    // Checks out the still empty trunk at HEAD (r1) to get a working copy to commit from.
    svn.checkout(trunk.getUrl(), wc.getPath(), SVN_HEAD, SVN_HEAD, Depth.infinity, false, false);
    File file = new File(wc, "a.txt");
    Files.writeString(file.toPath(), "one\n");
    // Depth.empty adds only the file itself; the two commits below then give r2 and r3.
    svn.add(file.getPath(), Depth.empty, false, false, false);
    svn.commit(Set.of(wc.getPath()), Depth.infinity, false, false, null, null, m -> "add a", null);
    Files.writeString(file.toPath(), "two\n");
    svn.commit(Set.of(wc.getPath()), Depth.infinity, false, false, null, null, m -> "edit a", null);
  }

  /** Answers each question with the button starting with the next label (null: closes it). */
  private TaskContext answering(String... labels) {
    // Labels are used up one per dialog in order; a dialog beyond the last label fails the test.
    Iterator answers = Arrays.asList(labels).iterator();
    return dialog -> {
      asked.add(dialog);
      assertTrue("unexpected question " + dialog.getMessage(), answers.hasNext());
      String label = (String) answers.next();
      // A null label skips the loop and closes the dialog. A label matching no button falls
      // through to assertNull and fails with "not offered". For example, WHOLE against the first
      // question's buttons returns answerOf(0).
      for (int i = 0; label != null && i < dialog.getButtons().length; i++) {
        if (dialog.getButtons()[i].startsWith(label))
          return Dialog.answerOf(i);
      }
      assertNull(label + " not offered", label);
      return Dialog.CLOSED;
    };
  }

  private RepositoryLogCache openCache() {
    // Opens the cache from the index with root as the one known repository root, then points it at
    // the caches folder.
    RepositoryLogCache cache = RepositoryLogCache.open(index, Set.of(new SvnUrl(root)));
    cache.setFile(caches);
    return cache;
  }

  /**
   * Every fetch is for trunk. manual marks a user-started operation, which in
   * skippedUrlIsRejectedAndLogsFromServer asks again about a rejected URL.
   */
  private CachedLogAccess fetch(RepositoryLogCache cache, TaskContext answers, boolean manual, boolean checkStale) throws Exception {
    return cache.fetchLog(trunk, null, provider, answers, manual, true, checkStale);
  }

  /**
   * Collects only the revision numbers, in the order queryLog delivers them, and returns the
   * list's text: HEAD down to 0 gives "[4, 3, 2, 1]", while 0 up to HEAD gives "[1, 2, 3]".
   */
  private String log(CachedLogAccess access, SvnUrl url, boolean stopOnCopy, Revision peg, Revision start, Revision end) throws Exception {
    List revisions = new ArrayList();
    access.queryLog(url, null, peg, start, end, stopOnCopy, true, false, entry -> revisions.add(entry.getRevision()), false,
                    false, provider, null, null, null);
    return revisions.toString();
  }

  @Test
  public void logsThroughTheCacheItBuilds() throws Exception {
    RepositoryLogCache cache = openCache();
    CachedLogAccess access = fetch(cache, answering(WHOLE), false, false);
    // The first fetch asks one question with three buttons: the whole repository at root, only the
    // module at /proj (trunk's parent), or skip.
    assertEquals(Arrays.asList(WHOLE + " " + root, LogCacheMessages.getModuleOnlyOption() + " " + root + "/proj", SKIP),
                 Arrays.asList(((Dialog) asked.get(0)).getButtons()));
    // Three revisions were committed by makeRepository, so the new entry's head is r3.
    assertEquals(3, access.getEntry().getHeadRevision());

    List entries = new ArrayList();
    access.queryLog(trunk, null, Revision.HEAD, Revision.HEAD, RevisionArg.of(0), false, true, false, entries::add, false, false,
                    provider, null, null, null);
    // Entries arrive newest first from HEAD down to 0, so index 1 below is the r2 commit that
    // added a.txt.
    assertEquals("[r3, r2, r1]", entries.toString());
    LogEntry added = (LogEntry) entries.get(1);
    assertEquals("alice", added.getAuthor());
    assertEquals("add a", added.getMessage());
    assertNotNull(added.getDate());
    ChangedPath change = (ChangedPath) added.getChanges().get(0);
    assertEquals("/proj/trunk/a.txt", change.getPath().getDisplayString());
    assertEquals(PathAction.ADDED, change.getAction());

    // a branch made since: update brings it in, and its log follows the copy into the trunk
    SvnUrl branch = new SvnUrl(root + "/proj/branches/b");
    // A server-side copy of trunk at HEAD makes r4, which the cache has not yet seen.
    svn.copy(List.of(new CopySource(trunk.getUrl(), SVN_HEAD, SVN_HEAD)), branch.getUrl(), false, false, false, null, m -> "branch", null);
    // Without this update the cache would still end at r3 and would not know the branch.
    access.update(trunk, provider, null, null);
    // Without stopOnCopy the branch log goes back through the copy into trunk's r3, r2 and r1;
    // with stopOnCopy it stops at the copy itself.
    assertEquals("[4, 3, 2, 1]", log(access, branch, false, Revision.HEAD, Revision.HEAD, RevisionArg.of(0)));
    assertEquals("[4]", log(access, branch, true, Revision.HEAD, Revision.HEAD, RevisionArg.of(0)));
    // Start 0 and end HEAD give oldest first; r4 does not touch trunk, so it is absent.
    assertEquals("[1, 2, 3]", log(access, trunk, false, Revision.HEAD, RevisionArg.of(0), Revision.HEAD));

    // a later start logs from the cache without asking
    cache.save();
    // save writes the index and openCache reads it anew. answering() has no labels, so any
    // question would fail, and head 4 with checkStale shows the saved entry was kept up to date.
    assertEquals(4, fetch(openCache(), answering(), false, true).getEntry().getHeadRevision());
  }

  @Test
  public void skippedUrlIsRejectedAndLogsFromServer() throws Exception {
    RepositoryLogCache cache = openCache();
    // Skipping creates no entry and records the root URL as rejected.
    CachedLogAccess access = fetch(cache, answering(SKIP), false, false);
    assertNull(access.getEntry());
    assertEquals(List.of(new SvnUrl(root)), cache.getRejectedUrls());
    // With no entry the log comes from the server, in the same newest-first order as the cache
    // gives.
    assertEquals("[3, 2, 1]", log(access, trunk, false, Revision.HEAD, Revision.HEAD, RevisionArg.of(0)));
    // a path not there yet ends the server's log quietly
    assertEquals("[]", log(access, trunk.child(Paths.parse("a.txt")), false, RevisionArg.of(1), RevisionArg.of(1), RevisionArg.of(0)));

    cache.save();
    RepositoryLogCache reopened = openCache();
    // The rejection survives save and reopen, and a non-manual fetch asks nothing, because the
    // empty answering() would fail otherwise.
    assertEquals(cache.getRejectedUrls(), reopened.getRejectedUrls());
    assertNull(fetch(reopened, answering(), false, false).getEntry());
    // a manual operation asks again, and skipping it leaves the cache to be rebuilt
    try {
      fetch(reopened, answering(SKIP), true, false);
      fail();
    } catch (CacheRebuildRequiredException expected) {
    }
    // Exactly two questions: the first skip and the one from the manual fetch.
    assertEquals(2, asked.size());
  }

  @Test
  public void replacedRepositoryAsksToRebuild() throws Exception {
    RepositoryLogCache cache = openCache();
    fetch(cache, answering(WHOLE), false, true);
    // Walk lists folders before their contents; reverse order deletes children first, since
    // File.delete cannot remove a non-empty folder.
    try (java.util.stream.Stream<Path> files = Files.walk(repository.toPath())) {
      files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
    }
    // A new repository at the same path and URL, with the same three revisions.
    makeRepository();

    try {
      // "Cancel" answers the rebuild question, and cancelling ends the fetch with the exception.
      fetch(cache, answering("Cancel"), false, true);
      fail();
    } catch (CacheRebuildRequiredException expected) {
    }
    // Index 0 was the question when the cache was first built, so index 1 is the rebuild question.
    assertEquals(LogCacheMessages.getRebuildCacheQuestion(new SvnUrl(root)), ((Dialog) asked.get(1)).getMessage());
    // The rebuild label answers the rebuild question and WHOLE the create question that follows
    // it.
    CachedLogAccess rebuilt = fetch(cache, answering(LogCacheMessages.getRebuildLabel(), WHOLE), false, true);
    assertFalse(rebuilt.getEntry().isStale(new CacheClientAdapter(provider), trunk));
    // The rebuilt entry replaces the old one rather than sitting beside it.
    assertEquals(1, cache.getEntries().size());
  }

  @Test
  public void emptyWholeRepositoryCacheAsksToRemove() throws Exception {
    RepositoryLogCache cache = openCache();
    CacheEntry entry = fetch(cache, answering(WHOLE), false, false).getEntry();
    // as after quitting right after choosing to create it
    cache.putEntry(entry, new EntryData(null));

    try {
      // The cast makes the varargs an array holding one null, not a null array; null closes the
      // dialog, which ends the fetch with the exception.
      fetch(cache, answering((String) null), false, false);
      fail();
    } catch (CacheRebuildRequiredException expected) {
    }
    // Keeping the cache returns the very same entry object.
    assertSame(entry, fetch(cache, answering("Keep Cache"), false, false).getEntry());
    // Removing asks the first question again, answered here with SKIP, so no entry is left and
    // nothing remains in the caches folder.
    assertNull(fetch(cache, answering("Remove Cache", SKIP), false, false).getEntry());
    assertFalse(cache.isCached(trunk));
    assertEquals(0, caches.list().length);
  }

  @Test
  public void corruptIndexOpensEmptyCache() throws Exception {
    List warnings = new ArrayList();
    // Keeps only records at WARNING level or above.
    Handler handler = new Handler() {
      public void publish(LogRecord record) {
        if (record.getLevel().intValue() >= Level.WARNING.intValue())
          warnings.add(record);
      }

      public void flush() {
      }

      public void close() {
      }
    };
    // Only records published through this named logger or its child loggers reach the handler.
    java.util.logging.Logger logger = java.util.logging.Logger.getLogger("talvatra.repositories");
    logger.addHandler(handler);
    try {
      // no index yet is the first start, not an error
      assertTrue(openCache().getRejectedUrls().isEmpty());
      assertEquals(0, warnings.size());
      index.getParentFile().mkdirs();
      // The index is cut off inside its XML, so it cannot be parsed; opening it still gives an
      // empty cache and logs exactly one warning.
      Files.writeString(index.toPath(), "<LogCache><rejectedURLs><url>" + root);
      assertTrue(openCache().getRejectedUrls().isEmpty());
      assertEquals(1, warnings.size());
    } finally {
      // Loggers are global, so the handler is removed even when an assertion fails, to keep it out
      // of later tests.
      logger.removeHandler(handler);
    }
  }
}
