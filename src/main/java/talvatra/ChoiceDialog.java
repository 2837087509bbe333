/*
 * Shows a dialog with the two choice buttons and maps the answer to the handler: the first button
 * runs onEachOther, the second onPreviousVersions.
 */
package talvatra;

/** Asks for one of two choices; closing it chooses nothing. */
public class ChoiceDialog extends Dialog {
  public ChoiceDialog(String title, String message, String detail, String firstChoice, String secondChoice,
                      boolean firstIsDefault, boolean warning, ParentWindow owner) {
    super(title, message, detail, new String[] {firstChoice, secondChoice}, owner);
  }

  public void open(ChoiceHandler handler) {
    int answer = open();
    if (answer == FIRST)
      handler.onEachOther();
    else if (answer == SECOND)
      handler.onPreviousVersions();
  }
}
