/*
 * Holds layout rows in insertion order, rejecting duplicates, plus a committed prefix that the
 * layouter extends; commit asserts the committed rows still equal the start of the full list.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LineCollection {
  private final List lines = new ArrayList();
  private final List committedLines = new ArrayList();
  private final Set lineSet = new HashSet();

  public void addLine(LayoutRow row) {
    Assert.isTrue(lineSet.add(row));
    lines.add(row);
  }

  public List getLines() {
    return Collections.unmodifiableList(lines);
  }

  public List getCommittedLines() {
    return Collections.unmodifiableList(committedLines);
  }

  void commit(List nodes) {
    committedLines.addAll(nodes);
    Assert.isTrue(lines.subList(0, committedLines.size()).equals(committedLines));
  }
}
