package talvatra;

import java.io.File;

public final class WorkingCopyLocator {
  /** The nearest folder at or above file that holds the working copy's .svn folder. */
  public static File findRoot(File file, ProgressMonitor monitor) {
    for (File dir = file.getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
      if (new File(dir, ".svn").isDirectory())
        return dir;
    }
    throw new SvnHintException(file + " is not in a working copy.");
  }
}
