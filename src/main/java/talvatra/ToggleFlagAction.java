/*
 * Checkable action bound to one BooleanSetting. The check mark starts from the setting's value,
 * and performing the action inverts the setting. It is visible only when the selection is
 * non-empty; the selection plays no other part in toggling.
 */
package talvatra;

/**
 * A generic action that toggles a boolean flag.
 */
public final class ToggleFlagAction extends SelectionAction {
  private final BooleanSetting setting;

  public ToggleFlagAction(final BooleanSetting setting, final SelectionContext selection) {
    super(selection);
    this.setting = setting;

    // This class sets the check mark only here, and toggling changes the setting, not the check
    // mark.
    setCheckable(true);
    setChecked(setting.getValue());

    updateState();
  }

  protected boolean isEnabledFor(final SelectionContext selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    if (selection.isEmpty()) {
      return false;
    }

    return true;
  }

  protected void toggleSetting(final SelectionContext selection) {
    if (selection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    setting.setValue(!setting.getValue());
  }

  // **************************************************************************
  // Subclass overrides
  // **************************************************************************

  @Override
  protected void perform(final Object target) {
    toggleSetting((SelectionContext) target);
  }

  @Override
  protected boolean isVisibleFor(final Object target) {
    return isEnabledFor((SelectionContext) target);
  }
}
