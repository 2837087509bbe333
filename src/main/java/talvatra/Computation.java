package talvatra;

import org.apache.subversion.javahl.SubversionException;

/** Work that runs off the GUI thread. */
public interface Computation {
  Outcome compute(RequestContext context, RevisionRange range, Control control) throws SubversionException;
}
