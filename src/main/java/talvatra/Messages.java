/*
 * Routes text through Localizer, which returns it unchanged.
 */
package talvatra;

public final class Messages {
  public static String translate(String text) {
    return Localizer.localize(text);
  }
}
