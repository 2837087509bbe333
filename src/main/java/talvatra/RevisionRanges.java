package talvatra;

public final class RevisionRanges {
  /** The part from..to of of parts of the range. */
  public static RevisionRange slice(RevisionRange range, int from, int to, int of) {
    double width = range.getTo() - range.getFrom();
    return new RevisionRange(range.getFrom() + width * from / of, range.getFrom() + width * to / of);
  }
}
