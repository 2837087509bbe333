package talvatra;

/** Sorts a table column by the revision it reads from each row. */
public abstract class ValueExtractor {
  private final String name;

  protected ValueExtractor(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  protected abstract long revisionOf(Object row);

  public int compare(Object row1, Object row2, boolean ascending) {
    return Comparators.applyOrder(Long.compare(revisionOf(row1), revisionOf(row2)), ascending);
  }
}
