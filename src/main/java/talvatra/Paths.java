package talvatra;

public final class Paths {
  /** Makes a relative path from "a/b/c"; empty segments are skipped. */
  public static RelativePath parse(String path) {
    RelativePath result = RelativePath.ROOT;
    String[] names = path.split("/");
    for (int i = 0; i < names.length; i++) {
      if (!names[i].isEmpty())
        result = RelativePath.create(result, names[i]);
    }
    return result;
  }
}
