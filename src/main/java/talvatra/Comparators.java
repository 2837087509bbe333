/*
 * Small comparison helpers: null-aware equality, and applyOrder negates a result for descending
 * order, e.g. 3 becomes -3.
 */
package talvatra;

public final class Comparators {
  public static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  public static int compare(Comparable a, Comparable b) {
    return a.compareTo(b);
  }

  public static int applyOrder(int result, boolean ascending) {
    return ascending ? result : -result;
  }
}
