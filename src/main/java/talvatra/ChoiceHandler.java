/*
 * Callbacks for ChoiceDialog.open, one per button the user picks.
 */
package talvatra;

public abstract class ChoiceHandler {
  protected abstract void onEachOther();

  protected abstract void onPreviousVersions();
}
