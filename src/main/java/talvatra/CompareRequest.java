package talvatra;

import java.util.List;

/** What the compare window shows: a title and the pairs (DiffPair) to diff. */
public class CompareRequest {
  private final String title;
  private final List pairs;

  public CompareRequest(String title, List pairs) {
    this.title = title;
    this.pairs = pairs;
  }

  public String getTitle() {
    return title;
  }

  public List getPairs() {
    return pairs;
  }
}
