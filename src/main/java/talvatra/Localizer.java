package talvatra;

/** No translation catalogue ships, so texts stay as they are. */
public final class Localizer {
  public static String localize(String text) {
    return text;
  }
}
