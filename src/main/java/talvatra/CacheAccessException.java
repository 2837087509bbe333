package talvatra;

import org.apache.subversion.javahl.SubversionException;

/** The log cache or the repository behind it could not answer. */
public class CacheAccessException extends SvnHintException {
  public CacheAccessException(String message) {
    super(message);
  }

  public CacheAccessException(String message, String hint) {
    super(message, hint);
  }

  public static CacheAccessException create() {
    return new CacheAccessException("The log cache can't be accessed");
  }

  /** The path did not exist in a revision, or the log was cancelled. */
  public static boolean isIgnorable(SubversionException e) {
    int code = errorCode(e);
    return code == PATH_NOT_FOUND || code == CANCELLED;
  }

  public static boolean isAuthorizationFailure(SubversionException e) {
    return isAccessDenied(e);
  }
}
