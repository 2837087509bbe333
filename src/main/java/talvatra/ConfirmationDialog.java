/*
 * Shows the confirm button beside Cancel; only an answer equal to FIRST, the confirm button, runs
 * the handler, and any other answer does nothing.
 */
package talvatra;

/** Runs the handler when the user confirms. */
public class ConfirmationDialog extends Dialog {
  public ConfirmationDialog(String title, String message, String detail, String confirmButton, boolean warning,
                            BooleanSetting dontAskAgain, ParentWindow owner) {
    super(title, message, detail, new String[] {confirmButton, "Cancel"}, owner);
  }

  public void open(ConfirmationHandler handler) {
    if (open() == FIRST)
      handler.run();
  }
}
