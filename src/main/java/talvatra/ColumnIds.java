package talvatra;

/** Names of the change table's columns. */
public final class ColumnIds {
  public static String getNameColumn() {
    return "Name";
  }

  public static String getPreviousPathColumn() {
    return "Previous Path";
  }
}
