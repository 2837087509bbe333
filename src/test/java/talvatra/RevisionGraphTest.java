/*
 * Tests building a revision graph, which traces a file across trunk, branch and tag.
 * createRepository makes a local repository with seven revisions, and build runs
 * RevisionGraphBuilder on a target, capturing the graph it hands to a GraphSink. Other tests drive
 * OriginFinder and GraphCollector directly with hand-made log entries. They check how the origin
 * of a path is found by following additions, replacements and copies backwards. CONTROL closes
 * every dialog and ignores errors and progress, so failures only surface as exceptions from build.
 */
package talvatra;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.SubversionException;
import org.apache.subversion.javahl.callback.CommitMessageCallback;
import org.apache.subversion.javahl.types.CopySource;
import org.apache.subversion.javahl.types.Depth;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

public class RevisionGraphTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Gives every commit the message "test".
   */
  private static final CommitMessageCallback MESSAGE = new CommitMessageCallback() {
    public String getLogMessage(Set items) {
      return "test";
    }
  };

  /**
   * Hands out a new LogClient for every URL and ignores the monitor.
   */
  private static final RequestContext CONTEXT = new RequestContext() {
    public LogClient clientFor(SvnUrl url) {
      return new LogClient(SVNClientImpl.newInstance(), url);
    }

    public LogClient clientFor(SvnUrl url, ProgressMonitor monitor) {
      return clientFor(url);
    }
  };

  private static final Control CONTROL = new Control() {
    public void showError(Throwable error) {
    }

    public void setActive(boolean active) {
    }

    public void setProgress(String text, int percent) {
    }

    public int showDialog(Dialog dialog) {
      return Dialog.CLOSED;
    }
  };

  private final ISVNClient client = SVNClientImpl.newInstance();
  /**
   * Only createRepository makes this the URL of a real repository; OriginFinder and GraphCollector
   * tests use the initial value as a base for paths.
   */
  private SvnUrl root = new SvnUrl("file:///repo");
  private RevisionGraph graph;

  // r1 folders, r2 add trunk/a.txt, r3 change it, r4 branch b1, r5 change on b1, r6 tag t1, r7 delete trunk/a.txt
  private void createRepository() throws Exception {
    root = new SvnUrl(SVNRepositoryFactory.createLocalRepository(temp.newFolder("repo"), true, false).toString());
    // makeParents is false; the three top-level folders are created in one commit, r1.
    client.mkdir(set(root + "/trunk", root + "/branches", root + "/tags"), false, null, MESSAGE, null);
    File wc = temp.newFolder("wc");
    // Checks out the whole repository, so the working copy holds trunk, branches and tags.
    client.checkout(root.getUrl(), wc.getPath(), org.apache.subversion.javahl.types.Revision.HEAD,
                    org.apache.subversion.javahl.types.Revision.HEAD, Depth.infinity, false, false);
    File file = new File(wc, "trunk/a.txt");
    Files.writeString(file.toPath(), "one\n");
    client.add(file.getPath(), Depth.empty, false, false, false);
    // r2 adds a.txt and r3 changes it.
    commit(wc);
    Files.writeString(file.toPath(), "two\n");
    commit(wc);
    // copy is a server-side copy from HEAD, giving r4.
    copy("/trunk", "/branches/b1");
    // The working copy does not yet have the branch made on the server, so it must be updated
    // before branches/b1/a.txt can be edited.
    client.update(set(wc.getPath()), org.apache.subversion.javahl.types.Revision.HEAD, Depth.infinity, false, false, false, false);
    Files.writeString(new File(wc, "branches/b1/a.txt").toPath(), "three\n");
    commit(wc);
    // r6 tags trunk; trunk's a.txt was last changed in r3, so the graph shows t1 copied from
    // trunk/a.txt@3.
    copy("/trunk", "/tags/t1");
    // r7 deletes trunk/a.txt directly in the repository.
    client.remove(set(root + "/trunk/a.txt"), false, false, null, MESSAGE, null);
  }

  @Test
  public void buildsGraphOfBranchFile() throws Exception {
    createRepository();
    // NO_CACHE builds the graph from the server's log.
    build(new RevisionTarget(url("/branches/b1/a.txt"), null), CacheMode.NO_CACHE);

    StringBuilder text = new StringBuilder();
    for (Iterator i = graph.getNodes().iterator(); i.hasNext();) {
      RevisionGraph.Node node = (RevisionGraph.Node) i.next();
      // Prints each node as path@revision and its action, plus " <- source@revision" for copies.
      text.append(node.getUrl().relativeTo(root) + "@" + node.getRevision() + " " + node.getAction());
      if (node.getCopiedFrom() != null)
        text.append(" <- " + node.getCopiedFrom().getUrl().relativeTo(root) + "@" + node.getCopiedFrom().getRevision());
      text.append("\n");
    }
    // Though the target is the branch file, the graph also holds the trunk and tag nodes, listed
    // by revision.
    assertEquals("trunk/a.txt@2 ADDED\ntrunk/a.txt@3 MODIFIED\nbranches/b1/a.txt@4 ADDED <- trunk/a.txt@3\n"
                 + "branches/b1/a.txt@5 MODIFIED\ntags/t1/a.txt@6 ADDED <- trunk/a.txt@3\ntrunk/a.txt@7 DELETED\n", text.toString());
  }

  @Test
  public void originNotFoundGivesHint() throws Exception {
    createRepository();
    // b1/a.txt did not exist in r1, so its log there shows no addition
    RevisionTarget target = new RevisionTarget(url("/branches/b1/a.txt"), 1L);
    String[] hints = {"The cache does not index the whole repository. Most likely this is the reason why the origin could not be determined.",
                      "This indicates a problem with the repositories' history."};
    // Each mode is paired with the hint at the same index: NO_CACHE expects the first hint and
    // LIVE the second.
    CacheMode[] modes = {CacheMode.NO_CACHE, CacheMode.LIVE};
    for (int i = 0; i < modes.length; i++) {
      try {
        build(target, modes[i]);
        fail();
      } catch (SvnHintException e) {
        assertEquals("Could not determine origin of '" + target + "' within '" + root + "'.", e.getMessage());
        assertEquals(hints[i], e.getHint());
      }
    }
  }

  @Test
  public void originFinderRules() {
    RepositoryPath file = url("/branches/b/a.txt");
    // The helper gives source revision revision-1, so this is /branches/b added at r4 as a copy of
    // /trunk@3.
    LogEntry branchCopy = entry(4, "/branches/b", PathAction.ADDED, url("/trunk"));

    // a plain addition is the origin; older entries after it change nothing
    OriginFinder finder = new OriginFinder(file, file, root);
    // Entries are fed newest first, as a log arrives; the addition at r3 is the origin.
    feed(finder, entry(5, "/branches/b/a.txt", PathAction.MODIFIED, null), entry(3, "/branches/b/a.txt", PathAction.ADDED, null),
         entry(2, "/branches/b/a.txt", PathAction.ADDED, null));
    assertEquals(new UrlRevision(file, 3), finder.getOrigin());

    // a replacement with a copy source is followed, one without is the origin
    finder = new OriginFinder(file, file, root);
    // r6 replaces the file with a copy of /trunk/a.txt, so the search goes on.
    feed(finder, entry(6, "/branches/b/a.txt", PathAction.REPLACED, url("/trunk/a.txt")));
    assertNull(finder.getOrigin());
    feed(finder, entry(3, "/trunk/a.txt", PathAction.REPLACED, null));
    assertEquals(new UrlRevision(url("/trunk/a.txt"), 3), finder.getOrigin());

    // an addition with a copy source (a rename) is followed to the source's addition
    finder = new OriginFinder(file, file, root);
    // The copy source at r4 is followed back to its own plain addition at r2.
    feed(finder, entry(4, "/branches/b/a.txt", PathAction.ADDED, url("/trunk/a.txt")), entry(2, "/trunk/a.txt", PathAction.ADDED, null));
    assertEquals(new UrlRevision(url("/trunk/a.txt"), 2), finder.getOrigin());

    // a copy inside the root is followed to its source
    finder = new OriginFinder(file, file, root);
    // The file lies inside the copied folder, so /branches/b/a.txt maps to /trunk/a.txt, whose
    // addition at r2 is the origin.
    feed(finder, branchCopy, entry(2, "/trunk/a.txt", PathAction.ADDED, null));
    assertEquals(new UrlRevision(url("/trunk/a.txt"), 2), finder.getOrigin());
    assertFalse(finder.isLeftSubtree());

    // a copy from outside the root ends the search at the copy
    finder = new OriginFinder(file, file, url("/branches"));
    feed(finder, branchCopy, entry(2, "/trunk/a.txt", PathAction.ADDED, null));
    assertEquals(new UrlRevision(file, 4), finder.getOrigin());
    assertTrue(finder.isLeftSubtree());
  }

  @Test(expected = GraphBuildException.class)
  public void collectorRejectsLogWithoutOrigin() {
    // The collector looks for /trunk/a.txt added at r2, but the only entry adds /tags, so no
    // origin is seen.
    GraphCollector collector = new GraphCollector(root, root, new UrlRevision(url("/trunk/a.txt"), 2), false);
    try {
      // The collector may stop the log by throwing StopLogException; the test goes on to getGraph
      // either way.
      collector.onEntry(entry(2, "/tags", PathAction.ADDED, null));
    } catch (StopLogException e) {
    }
    collector.getGraph();
  }

  private void build(RevisionTarget target, CacheMode mode) throws SubversionException {
    // Uses root and the given cache mode, with a PathMapper over an empty map.
    RepositoryContext options = new RepositoryContext(root, null, null, mode, new PathMapper(new HashMap()), null, null, null);
    GraphSink sink = new GraphSink() {
      // Keeps the graph for the test and reports DONE, which buildGraph must return.
      public Outcome consume(GraphRequest request, SvnUrl searchRoot, RevisionGraph graph, RepositoryContext options, RequestContext context) {
        RevisionGraphTest.this.graph = graph;
        return Outcome.DONE;
      }
    };
    assertEquals(Outcome.DONE, RevisionGraphBuilder.buildGraph(target, root, null, null, false, sink, options, CONTROL, CONTEXT,
                                                               RevisionRange.UNLIMITED, CONTROL, null));
  }

  private RepositoryPath url(String path) {
    return RepositoryPath.create(root, path);
  }

  private LogEntry entry(long revision, String path, PathAction action, RepositoryPath from) {
    return new LogEntry(revision, "jo", null, "", Arrays.asList(
      new ChangedPath(url(path), NodeKind.FILE, action, from != null ? new PathRevision(from, revision - 1) : null)));
  }

  private static void feed(OriginFinder finder, LogEntry... entries) {
    for (int i = 0; i < entries.length; i++)
      finder.onEntry(entries[i]);
  }

  private void commit(File wc) throws Exception {
    client.commit(set(wc.getPath()), Depth.infinity, false, false, null, null, MESSAGE, null);
  }

  private void copy(String from, String to) throws Exception {
    client.copy(Arrays.asList(new CopySource(root + from, org.apache.subversion.javahl.types.Revision.HEAD,
                                             org.apache.subversion.javahl.types.Revision.HEAD)),
                root + to, false, false, false, null, MESSAGE, null);
  }

  private static Set set(String... paths) {
    return new HashSet(Arrays.asList(paths));
  }
}
