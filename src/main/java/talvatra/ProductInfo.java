/*
 * Provides the product's fixed support e-mail address as a constant.
 */
package talvatra;

public final class ProductInfo {
  private static final String SUPPORT_EMAIL = "support@talvatra.invalid";

  public static String getSupportEmail() {
    return SUPPORT_EMAIL;
  }
}
