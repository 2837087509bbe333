/*
 * Looks up display text by passing it through Localizer.localize.
 */
package talvatra;

public final class Captions {
  public static String get(String text) {
    return Localizer.localize(text);
  }
}
