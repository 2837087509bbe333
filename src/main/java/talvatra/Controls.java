/*
 * Passes a control's active flag on to ProgressSupport.activate.
 */
package talvatra;

public final class Controls {
  public static void setActive(Control control, boolean active) {
    ProgressSupport.activate(control, active);
  }
}
