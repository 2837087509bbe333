package talvatra;

import java.io.File;

/** Lets through the files at or below one path. */
public final class PathFilter {
  private final File root;

  private PathFilter(File root) {
    this.root = root;
  }

  public static PathFilter forPath(LocalPath path) {
    return new PathFilter(LocalPath.normalize(path).getFile());
  }

  public boolean accepts(File file) {
    return RelativePaths.relativize(file, root) != null;
  }
}
