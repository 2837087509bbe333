/*
 * Opening a diff hands the processor one CompareRequest holding just that pair, titled after the
 * newer file's path.
 */
package talvatra;

import java.util.Collections;

/** Opens the diff of one pair. */
public final class DiffViewer {
  /**
   * Private, so the class has no instances.
   */
  private DiffViewer() {
  }

  public static void open(DiffPair pair, RequestProcessor processor, ParentWindow viewContext, ParentWindow window,
                          ItemFactory itemFactory, RepositoryAccess repository, StatusFactory statusFactory, String rootUrl,
                          RepositoryContext context) {
    processor.process(new CompareRequest("Compare " + pair.getNewer().getPath().getDisplayString(), Collections.singletonList(pair)));
  }
}
