/*
 * Toggles a monitor's active state, doing nothing when the monitor is null.
 */
package talvatra;

public final class ProgressSupport {
  public static void activate(ProgressMonitor monitor, boolean active) {
    if (monitor != null)
      monitor.setActive(active);
  }
}
