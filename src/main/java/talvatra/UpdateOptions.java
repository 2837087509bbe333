package talvatra;

/** The switches of an update; a plain update keeps Subversion's defaults. */
public final class UpdateOptions {
  private final boolean ignoreExternals = false;
  private final boolean allowUnversionedObstructions = false;

  public boolean isIgnoreExternals() {
    return ignoreExternals;
  }

  public boolean isAllowUnversionedObstructions() {
    return allowUnversionedObstructions;
  }
}
