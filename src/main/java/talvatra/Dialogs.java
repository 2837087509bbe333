package talvatra;

public final class Dialogs {
  /** The title of dialogs that name none. */
  public static String getDefaultIcon() {
    return "TalvaTra";
  }

  public static void showMessage(String title, String message, String detail, boolean warning, ParentWindow owner) {
    new Dialog(title, message, detail, new String[] {"OK"}, owner).open();
  }
}
