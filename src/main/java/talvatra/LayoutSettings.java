/*
 * Fixed layout options: the row distance beyond which connectors are cut, and the style factory.
 */
package talvatra;

public class LayoutSettings {
  private final int maxGap;
  private final OpFactory opFactory;

  public LayoutSettings(int maxGap, OpFactory opFactory) {
    this.maxGap = maxGap;
    this.opFactory = opFactory;
  }

  public int getMaxGap() {
    return maxGap;
  }

  public OpFactory getOpFactory() {
    return opFactory;
  }
}
