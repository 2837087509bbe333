/*
 * Runtime error carrying an optional hint for the user, with helpers that read the numeric error
 * code of a Subversion exception and test it against the access-denial codes.
 */
package talvatra;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.SubversionException;

/** An error with a hint for the user on what may have caused it. */
public class SvnHintException extends RuntimeException {
  // Subversion's error codes
  static final int PATH_NOT_FOUND = 160013;
  static final int CANCELLED = 200015;
  static final int AUTHZ_UNREADABLE = 220001;
  static final int AUTHORIZATION_FAILED = 170001;
  static final int FORBIDDEN = 175013;

  private final String hint;

  public SvnHintException(String message) {
    this(message, null);
  }

  public SvnHintException(String message, String hint) {
    super(message);
    this.hint = hint;
  }

  public String getHint() {
    return hint;
  }

  /**
   * True for any of the three access codes; an exception other than ClientException gets -1, so it
   * never counts as denied.
   */
  public static boolean isAccessDenied(SubversionException e) {
    int code = errorCode(e);
    return code == AUTHZ_UNREADABLE || code == AUTHORIZATION_FAILED || code == FORBIDDEN;
  }

  static int errorCode(SubversionException e) {
    return e instanceof ClientException ? ((ClientException) e).getAprError() : -1;
  }
}
