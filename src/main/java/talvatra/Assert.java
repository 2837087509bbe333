package talvatra;

/** Assertions that stay on in production: a failed one throws an AssertionError. */
public final class Assert {
  public static Object notNull(Object value) {
    if (value == null)
      throw new AssertionError("Value must not be null");
    return value;
  }

  public static void isTrue(boolean condition) {
    if (!condition)
      throw new AssertionError("Condition failed");
  }

  public static void check(boolean condition) {
    isTrue(condition);
  }

  public static void unexpected(Throwable throwable) {
    throw new AssertionError("Unexpected exception", throwable);
  }
}
