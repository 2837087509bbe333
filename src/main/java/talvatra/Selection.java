package talvatra;

/** What a detection runs with. It holds its options itself, so getOptions() returns it. */
public final class Selection
{
  private final DetectConfig config;
  private final SimilarityFilter similarityFilter;
  private final boolean includeLocal;

  /** includeLocal: ignored files count as move targets too. */
  public Selection(DetectConfig config, SimilarityFilter similarityFilter, boolean includeLocal)
  {
    this.config = config;
    this.similarityFilter = similarityFilter;
    this.includeLocal = includeLocal;
  }

  public Selection getOptions()
  {
    return this;
  }

  public boolean isIncludeLocal()
  {
    return includeLocal;
  }

  public DetectConfig getConfig()
  {
    return config;
  }

  public SimilarityFilter getSimilarityFilter()
  {
    return similarityFilter;
  }
}
