package talvatra;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/** Several files under one root, each diffed in the same window. */
public final class MultiFileCompareRequest extends CompareRequest {
  private MultiFileCompareRequest(String title, List pairs) {
    super(title, pairs);
  }

  /** The pairs are shown ordered by their newer side. */
  public static MultiFileCompareRequest create(RepositoryPath root, Set pairs, ParentWindow viewContext, ContentSource contentSource,
                                               ParentWindow window, PathFormatter pathFormatter, StatusFactory statusFactory,
                                               RepositoryContext context) {
    List sorted = new ArrayList(pairs);
    sorted.sort(Comparator.comparing(pair -> ((DiffPair) pair).getNewer().toString()));
    return new MultiFileCompareRequest("Compare " + sorted.size() + " files in " + root.getDisplayString(), sorted);
  }
}
