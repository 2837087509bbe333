package talvatra;

import java.io.File;

public final class RelativePaths {
  public static String toDisplayString(RelativePath path) {
    return path.toString();
  }

  /** The path of file below root, or null when it is not below it. */
  public static RelativePath relativize(File file, File root) {
    String filePath = file.getAbsolutePath();
    String rootPath = root.getAbsolutePath();
    if (filePath.equals(rootPath))
      return RelativePath.ROOT;
    if (!filePath.startsWith(rootPath + File.separator))
      return null;
    return Paths.parse(filePath.substring(rootPath.length() + 1).replace(File.separatorChar, '/'));
  }
}
