/*
 * Reads integer tuning values from system properties, each with bounds and a fallback.
 */
package talvatra;

/** Tuning values read from Java system properties. */
public final class Settings {
  public static int getInt(String key, int min, int max, int defaultValue) {
    String value = System.getProperty(key);
    if (value == null)
      return defaultValue;
    try {
      // Blanks around the value are trimmed and the number is clamped, so "500" with a max of 100
      // gives 100; text that is not a number gives the default, which is not clamped.
      return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
