/*
 * Names the three standard Subversion revision properties a log fetches and groups them in an
 * immutable set.
 */
package talvatra;

import java.util.Set;

/** The revision properties a log fetches. */
public final class RevisionProperties {
  public static final String AUTHOR = "svn:author";
  public static final String DATE = "svn:date";
  public static final String LOG = "svn:log";
  public static final Set ALL = Set.of(AUTHOR, DATE, LOG);
}
