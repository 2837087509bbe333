/*
 * Holds two objects of any type, fixed at construction and returned as given by the getters.
 */
package talvatra;

public final class Pair {
  private final Object first;
  private final Object second;

  public Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public Object getFirst() {
    return first;
  }

  public Object getSecond() {
    return second;
  }
}
