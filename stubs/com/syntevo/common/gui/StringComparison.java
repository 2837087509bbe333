// Stand-in: a small replacement for the maker's common GUI library, written from its callers in this project.
package com.syntevo.common.gui;

public final class StringComparison {
  /** Case-insensitive first; names equal but for case are ordered case-sensitively. */
  public static int compare(String a, String b) {
    final int result = String.CASE_INSENSITIVE_ORDER.compare(a, b);
    return result != 0 ? result : a.compareTo(b);
  }
}
