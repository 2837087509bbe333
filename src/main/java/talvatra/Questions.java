package talvatra;

public final class Questions {
  /** True when the user picks the button with the given label rather than Cancel. */
  public static boolean ask(String title, String question, String detail, String label, boolean warning, ParentWindow owner) {
    return new QuestionDialog(title, question, detail, label, "Cancel", true, warning, owner).open() == Dialog.FIRST;
  }
}
