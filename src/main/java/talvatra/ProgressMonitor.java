/*
 * A task context that can be switched active and shown a progress text with a percentage.
 */
package talvatra;

public interface ProgressMonitor extends TaskContext {
  void setActive(boolean active);

  void setProgress(String text, int percent);
}
