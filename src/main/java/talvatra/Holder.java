/*
 * A mutable box around one object, read with get and replaced with set.
 */
package talvatra;

public final class Holder {
  private Object value;

  public Holder(Object value) {
    this.value = value;
  }

  public Object get() {
    return value;
  }

  public void set(Object value) {
    this.value = value;
  }
}
