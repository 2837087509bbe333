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

  /** The entry resolved against the folder path. */
  public static LocalPath resolve(LocalPath path, RelativePath entry) {
    return new LocalPath(new File(path.file, entry.toString()));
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
