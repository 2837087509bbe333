package talvatra;

/** One lane style of the pool an OpFactory hands out; the renderer maps the index to a colour. */
public final class LineStyle {
  private final int index;

  LineStyle(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  @Override
  public String toString() {
    return "style" + index;
  }
}
