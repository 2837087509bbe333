/*
 * Keeps a menu action's enabled and checked state for the selection it was built with. updateState
 * recomputes enabled through canPerform, which by default is isVisibleFor, so enabled stays false
 * until updateState is first called. run then acts on that same selection.
 */
package talvatra;

/** A menu action on the log window's selection; updateState() refreshes what the menu shows. */
public abstract class SelectionAction {
  private final SelectionContext selectionContext;
  private boolean enabled;
  private boolean checkable;
  private boolean checked;

  protected SelectionAction(SelectionContext selectionContext) {
    this.selectionContext = selectionContext;
  }

  public void updateState() {
    enabled = canPerform(selectionContext);
  }

  protected boolean canPerform(Object target) {
    return isVisibleFor(target);
  }

  protected abstract void perform(Object target);

  protected abstract boolean isVisibleFor(Object target);

  public void run() {
    // A checkable action flips checked before perform runs, so the subclass already sees the new
    // state.
    if (checkable)
      checked = !checked;
    perform(selectionContext);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isCheckable() {
    return checkable;
  }

  public void setCheckable(boolean checkable) {
    this.checkable = checkable;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
