package talvatra;

/** Keeps a move whose similarity (in percent) reaches the threshold. */
public final class SimilarityFilter
{
  private final int threshold;

  public SimilarityFilter()
  {
    this(50);
  }

  public SimilarityFilter(int threshold)
  {
    this.threshold = threshold;
  }

  public boolean accepts(int similarity)
  {
    return similarity >= threshold;
  }
}
