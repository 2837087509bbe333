/*
 * Turns revision-by-revision progress into monitor updates, with the reporter mapping steps onto
 * its slice of the overall bar.
 */
package talvatra;

/** Reports "text rNNN" with the slice's percentage to the monitor. */
public final class ProgressCallback {
  private final ProgressReporter reporter;
  private final ProgressMonitor monitor;
  private final String text;

  public ProgressCallback(ProgressReporter reporter, ProgressMonitor monitor, String text) {
    this.reporter = reporter;
    this.monitor = monitor;
    this.text = text;
  }

  public void report(long revision, long done, long total) {
    // With no monitor nothing is reported, and with no reporter the percentage is -1; text
    // "Fetching" at revision 42 shows "Fetching r42".
    if (monitor != null)
      monitor.setProgress(text + " r" + revision, reporter != null ? reporter.toPercent(done, total) : -1);
  }
}
