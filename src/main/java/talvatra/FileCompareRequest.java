package talvatra;

import java.io.File;
import java.util.Collections;

/** A revision of a file against the file in the working copy, local edits included. */
public final class FileCompareRequest extends CompareRequest {
  private final PathRevision revision;
  private final LocalPath file;
  private final boolean workingCopyLeft;

  private FileCompareRequest(PathRevision revision, LocalPath file, boolean workingCopyLeft) {
    super("Compare " + revision.getPath().getDisplayString() + " with the working copy", Collections.EMPTY_LIST);
    this.revision = revision;
    this.file = file;
    this.workingCopyLeft = workingCopyLeft;
  }

  /** The working-copy file is the one at the revision's path relative to the working copy's URL. */
  public static FileCompareRequest create(PathRevision revision, boolean workingCopyLeft, ParentWindow viewContext,
                                          ContentSource contentSource, ParentWindow window, PathFormatter pathFormatter,
                                          StatusFactory statusFactory, RepositoryContext context) {
    String entry = revision.getPath().relativeTo(context.getWorkingCopyUrl());
    return new FileCompareRequest(revision, new LocalPath(new File(context.getWorkingCopy().getFile(), entry)), workingCopyLeft);
  }

  public PathRevision getRevision() {
    return revision;
  }

  public LocalPath getFile() {
    return file;
  }

  public boolean isWorkingCopyLeft() {
    return workingCopyLeft;
  }
}
