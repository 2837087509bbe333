/*
 * Wraps a revision number, with HEAD stored as the number -1.
 */
package talvatra;

/** A revision number, or HEAD for the newest one. */
public class Revision {
  public static final Revision HEAD = new Revision(-1);

  private final long number;

  protected Revision(long number) {
    this.number = number;
  }

  public boolean isValid() {
    // Any other negative number is invalid; only the HEAD instance itself passes with -1, although
    // equals treats every revision numbered -1 as equal to HEAD.
    return this == HEAD || number >= 0;
  }

  public long getNumber() {
    return number;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Revision && ((Revision) o).number == number;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(number);
  }

  @Override
  public String toString() {
    return this == HEAD ? "HEAD" : String.valueOf(number);
  }
}
