/*
 * Maps the steps of one task linearly onto a band of the overall percentage, with UNLIMITED
 * covering 0 to 100.
 */
package talvatra;

/** A slice of the overall progress, from one percentage to another. */
public final class RevisionRange implements ProgressReporter {
  public static final RevisionRange UNLIMITED = new RevisionRange(0, 100);

  private final double from;
  private final double to;

  RevisionRange(double from, double to) {
    this.from = from;
    this.to = to;
  }

  double getFrom() {
    return from;
  }

  double getTo() {
    return to;
  }

  @Override
  public int toPercent(long done, long total) {
    // done is capped at total, and a zero or negative total counts as finished; for the band 20 to
    // 60 with 3 of 4 steps done this gives 20 + 40 * 0.75 = 50.
    return (int) (from + (to - from) * (total <= 0 ? 1 : Math.min(done, total) / (double) total));
  }
}
