/*
 * Tests a layouter that places Subversion log entries in graph rows and lanes. Tests build
 * LogEntry lists by hand or at random; LogGraphModel turns a list into nodes and rows, and
 * LogGraphLayouter gives each node a column and links nodes with Connector lanes, styled through
 * an OpFactory. The helpers read results back as an array of columns, one text per row from
 * ConnectorFormatter, or the lane that begins at a row. A layout can run partially and be finished
 * later, and one test checks that the result then equals a full layout.
 */
package talvatra;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

public class LogGraphLayouterTest {
  /**
   * Serves only as the base of repository paths in hand-made entries; no repository is opened.
   */
  private static final SvnUrl ROOT = new SvnUrl("file:///repo");

  @Test
  public void forkedHistoryGetsOneLanePerLineForkingAtTheCopySource() {
    // Newest first: r4 copies /trunk@3 to /branches/b1, so r6 lies on the branch and r5 on trunk.
    List log = Arrays.asList(entry(6, null, "/branches/b1/a"), entry(5, null, "/trunk/b"),
        entry(4, "/trunk@3", "/branches/b1"), entry(3, null, "/trunk/a"), entry(2, null, "/trunk/a"),
        entry(1, null, "/trunk", "/branches"));
    LineCollection lines = layout(log, 40, true);

    assertEquals(6, lines.getCommittedLines().size());
    // Only r5 (row 1) sits in column 1; the branch lane from r6 holds column 0 down through the
    // copy at r4.
    assertEquals("[0, 1, 0, 0, 0, 0]", Arrays.toString(columns(lines)));
    // Row 2 is the copy r4, and its first parent is r3, the copy source, so the lanes fork at r3.
    assertSame(log.get(3), ((GraphNode) node(lines, 2).getParents().get(0)).getObject());
    assertEquals(Arrays.asList("*", "| *", "*/|", "*/", "*", "*"), texts(lines));
    // the branch lane and the trunk lane beside it
    assertNotSame(lane(lines, 0).getStyle(), lane(lines, 1).getStyle());
  }

  @Test
  public void partialLayoutHoldsBackSevenRowsAndEndsLikeAFullLayout() {
    // Seven entries with a partial layout commit nothing, since partial layout holds back seven
    // rows.
    LineCollection few = layout(generatedLog(new Random(1), 7), 40, false);
    assertEquals(0, few.getCommittedLines().size());

    for (int seed = 0; seed < 4; seed++) {
      List log = generatedLog(new Random(seed), 300);
      // maxGap takes the values 4, 13, 22 and 31 over the four seeds.
      int maxGap = 4 + 9 * seed;
      LogGraphModel model = new LogGraphModel(log);
      LogGraphLayouter layouter = new LogGraphLayouter(model, new LayoutSettings(maxGap, new OpFactory(5)), model);
      LineCollection lines = model.createLines(layouter);
      layouter.layout(lines, false);
      // 300 entries minus the seven held back leave 293 committed rows; row 293, the first held
      // back, still has column -1.
      assertEquals(293, lines.getCommittedLines().size());
      assertEquals(-1, node(lines, 293).getColumn());
      // A second partial pass with no new entries commits no more rows.
      layouter.layout(lines, false);
      assertEquals(293, lines.getCommittedLines().size());
      layouter.layout(lines, true);
      assertEquals(300, lines.getCommittedLines().size());

      LineCollection full = layout(log, maxGap, true);
      // The finished partial layout must match a full layout column for column and text for text.
      assertArrayEquals(columns(full), columns(lines));
      assertEquals(texts(full), texts(lines));
    }
  }

  @Test
  public void laneAtLeastMaxGapRowsLongIsCutAndComesBackBeforeItsParent() {
    List log = new ArrayList();
    // r12 on trunk sits in row 0, the nine branch commits r11 to r3 in rows 1 to 9, the branch
    // copy r2 in row 10 and r1 in row 11.
    log.add(entry(12, null, "/trunk/a"));
    for (int revision = 11; revision > 2; revision--)
      log.add(entry(revision, null, "/branches/b1/a"));
    log.add(entry(2, "/trunk@1", "/branches/b1"));
    log.add(entry(1, null, "/trunk/a"));

    // rows 0 to 11: with maxGap 11 the lane stops three rows down and is back four rows before r1
    List points = lane(layout(log, 11, true), 0).getPoints();
    // The lane from r12 to its parent r1 spans eleven rows, at least maxGap 11, so it is cut after
    // r9 and resumes at r4 in column 1.
    assertEquals("[r12:0e, r11:0s, r10:0s, r9:0s, r9:0e, r4:1s, r4:1e, r3:0s, r2:0s, r1:0s]", points.toString());
    Connector.Point stop = (Connector.Point) points.get(4);
    Connector.Point resume = (Connector.Point) points.get(5);
    // The stop point is joined to the points before it; the resume point starts a new piece and is
    // not.
    assertTrue(stop.isCut() && stop.isJoined());
    assertTrue(resume.isCut() && !resume.isJoined());

    // With maxGap 12 the same eleven-row lane is not cut: it has one point per row, each joined to
    // the one before.
    points = lane(layout(log, 12, true), 0).getPoints();
    assertEquals(12, points.size());
    for (int i = 1; i < 12; i++)
      assertTrue(((Connector.Point) points.get(i)).isJoined());
  }

  @Test
  public void parentMustHaveALargerColumnHint() {
    final Map nodes = new HashMap();
    // A model where "new" has the parent "old" and both return column hint 1; toConnector stores
    // nodes, so each object gets a single Vertex.
    GraphModel model = new GraphModel() {
      public Vertex toConnector(Object object, NodeFactory factory) {
        if (!nodes.containsKey(object))
          nodes.put(object, factory.createNode(object));
        return (Vertex) nodes.get(object);
      }

      public List getParents(Object o) {
        return o.equals("new") ? Arrays.asList("old") : Collections.EMPTY_LIST;
      }

      public boolean isActive(Object o) {
        return true;
      }

      public Integer getColumnHint(Object o) {
        return Integer.valueOf(1);
      }
    };
    // Equal hints break the rule that a parent's hint must be larger, so layout throws, and the
    // message holds both hints.
    LogGraphLayouter layouter = new LogGraphLayouter(model, new LayoutSettings(40, new OpFactory(5)), o -> null);
    LineCollection lines = new LineCollection();
    for (String name : new String[] {"new", "old"}) {
      Vertex node = model.toConnector(name, layouter);
      // Rows are added in log order, newest first, with each line returning its node.
      lines.addLine(() -> node);
    }
    try {
      layouter.layout(lines, true);
      fail();
    } catch (LayoutException expected) {
      assertEquals("1,1", expected.getMessage());
    }
  }

  @Test
  public void stylesDifferFromNeighboursAndTheLeastUsedComesFirst() {
    // A factory of three styles; create returns a style not among the neighbours it is given.
    OpFactory factory = new OpFactory(3);
    LineStyle first = factory.create(Collections.EMPTY_LIST);
    LineStyle second = factory.create(Arrays.asList(first));
    LineStyle third = factory.create(Arrays.asList(second));
    assertEquals(3, new HashSet(Arrays.asList(first, second, third)).size());

    // After first is released it is the least used, so it is chosen again when only third must be
    // avoided.
    factory.release(first);
    assertSame(first, factory.create(Arrays.asList(third)));
    // Reserving first twice makes it heavier, so with no neighbours second is returned; when
    // second and third are both excluded, first is the only choice.
    factory.reserve(first, 2);
    assertSame(second, factory.create(Collections.EMPTY_LIST));
    assertSame(first, factory.create(Arrays.asList(second, third)));
  }

  /**
   * Builds a model and a layouter with five styles and runs one pass, full or partial.
   */
  private static LineCollection layout(List log, int maxGap, boolean full) {
    LogGraphModel model = new LogGraphModel(log);
    LogGraphLayouter layouter = new LogGraphLayouter(model, new LayoutSettings(maxGap, new OpFactory(5)), model);
    LineCollection lines = model.createLines(layouter);
    layouter.layout(lines, full);
    return lines;
  }

  private static GraphNode node(LineCollection lines, int row) {
    // The row index is the position in getLines, which follows the order of the log.
    return (GraphNode) ((LayoutRow) lines.getLines().get(row)).getNode();
  }

  // the lane that begins at the row's node
  private static Connector lane(LineCollection lines, int row) {
    // Returns the connector whose first point is this row's node; if none is found, the test fails
    // with an AssertionError.
    GraphNode node = node(lines, row);
    for (Iterator i = node.getConnectors().iterator(); i.hasNext();) {
      Connector connector = (Connector) i.next();
      if (((Connector.Point) connector.getPoints().get(0)).getNode() == node)
        return connector;
    }
    throw new AssertionError();
  }

  private static int[] columns(LineCollection lines) {
    int[] columns = new int[lines.getLines().size()];
    for (int i = 0; i < columns.length; i++)
      columns[i] = node(lines, i).getColumn();
    return columns;
  }

  private static List texts(LineCollection lines) {
    List texts = new ArrayList();
    for (int i = 0; i < lines.getLines().size(); i++)
      texts.add(ConnectorFormatter.formatRow(node(lines, i)));
    return texts;
  }

  // newest first: commits on random lines, branches and tags copied from them, deleted branches,
  // commits across lines and entries without paths
  private static List generatedLog(Random random, int size) {
    // Paths of the lines that are still alive, starting with trunk; each revision picks one of
    // them at random.
    List lines = new ArrayList(Arrays.asList("/trunk"));
    List log = new ArrayList();
    log.add(entry(1, null, "/trunk", "/branches", "/tags"));
    for (int revision = 2; revision <= size; revision++) {
      String line = (String) lines.get(random.nextInt(lines.size()));
      // Of the sixteen kinds, 0 copies, 1 deletes, 2 changes across lines, 3 has no paths, and the
      // rest change one of three files. A 1 drawn while only trunk is alive falls through to the
      // last branch.
      int kind = random.nextInt(16);
      if (kind == 0) {
        String copy = (random.nextBoolean() ? "/branches/b" : "/tags/t") + revision;
        // Inserting at 0 keeps the log newest first; each copy's source is its line at the
        // revision before.
        log.add(0, entry(revision, line + "@" + (revision - 1), copy));
        lines.add(copy);
      } else if (kind == 1 && lines.size() > 1) {
        // Deletes the newest line; trunk is first in the list and at least one other line must
        // exist, so trunk is never deleted.
        log.add(0, entry(revision, null, (String) lines.remove(lines.size() - 1)));
      } else if (kind == 2) {
        log.add(0, entry(revision, null, "/trunk/a", line + "/b"));
      } else if (kind == 3) {
        log.add(0, entry(revision, null));
      } else {
        log.add(0, entry(revision, null, line + "/f" + random.nextInt(3)));
      }
    }
    return log;
  }

  // copyFrom "path@revision" applies to every changed path
  private static LogEntry entry(long revision, String copyFrom, String... paths) {
    List changes = new ArrayList();
    for (String path : paths) {
      // "/trunk@3" splits into path /trunk and revision 3. With a source the action is ADDED,
      // without one MODIFIED, and every changed path is a directory.
      PathRevision copy = copyFrom == null ? null : new PathRevision(RepositoryPath.create(ROOT, copyFrom.split("@")[0]),
          Long.parseLong(copyFrom.split("@")[1]));
      changes.add(new ChangedPath(RepositoryPath.create(ROOT, path), NodeKind.DIRECTORY,
          copy == null ? PathAction.MODIFIED : PathAction.ADDED, copy));
    }
    return new LogEntry(revision, "author", new Date(0), "message", changes);
  }
}
