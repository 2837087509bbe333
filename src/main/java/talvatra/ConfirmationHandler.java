/*
 * The action ConfirmationDialog.open runs once the user confirms.
 */
package talvatra;

public abstract class ConfirmationHandler {
  protected abstract void run();
}
