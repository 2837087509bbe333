package talvatra;

/** A slice of the overall progress. */
public interface ProgressReporter {
  /** The overall percentage when done of total steps of this slice are done. */
  int toPercent(long done, long total);
}
