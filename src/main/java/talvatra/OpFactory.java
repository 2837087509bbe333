package talvatra;

import java.util.List;

/**
 * A pool of lane styles that counts how many lanes use each one. create picks a style none of the
 * neighbours has, the least used one first.
 */
public class OpFactory {
  private final LineStyle[] styles;
  private final int[] uses;

  public OpFactory(int size) {
    styles = new LineStyle[size];
    uses = new int[size];
    for (int i = 0; i < size; i++)
      styles[i] = new LineStyle(i);
  }

  public LineStyle create(List neighbours) {
    int best = 0;
    for (int i = 1; i < styles.length; i++) {
      if (isBetter(i, best, neighbours))
        best = i;
    }
    uses[best]++;
    return styles[best];
  }

  public void reserve(LineStyle style, int count) {
    uses[style.getIndex()] += count;
  }

  public void release(LineStyle style) {
    uses[style.getIndex()]--;
  }

  // a style no neighbour has beats one a neighbour has, then fewer uses win
  private boolean isBetter(int i, int best, List neighbours) {
    boolean taken = neighbours.contains(styles[i]);
    boolean bestTaken = neighbours.contains(styles[best]);
    if (taken != bestTaken)
      return bestTaken;
    return uses[i] < uses[best];
  }
}
