package talvatra;

import java.io.File;

/** A file in a working copy. */
public final class LocalPath {
  private final File file;

  public LocalPath(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  /** False for the working copy of a log that shows a URL alone. */
  public boolean isAvailable() {
    return file != null;
  }

  public static LocalPath normalize(LocalPath path) {
    return new LocalPath(path.file.getAbsoluteFile().toPath().normalize().toFile());
  }

  /** The entry resolved against the working copy that holds path. */
  public static LocalPath resolve(LocalPath path, RelativePath entry) {
    File root = path.file;
    while (root != null && !entry.equals(RelativePaths.relativize(path.file, root)))
      root = root.getParentFile();
    return new LocalPath(new File(root, entry.toString()));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LocalPath && java.util.Objects.equals(((LocalPath) o).file, file);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hashCode(file);
  }

  @Override
  public String toString() {
    return String.valueOf(file);
  }
}
