package talvatra;

import org.apache.subversion.javahl.SubversionException;

/**
 * A graph computation run through Jobs.submit. The operation context is what it is submitted
 * with; the work itself reads the request context and control handed to compute.
 */
public abstract class BaseGraphOperation implements Computation
{
  private final ProgressMonitor progress;

  protected BaseGraphOperation(OperationContext context, ProgressMonitor progress)
  {
    this.progress = progress;
  }

  @Override
  public Outcome compute(RequestContext requestContext, RevisionRange range, Control control) throws SubversionException
  {
    return execute(requestContext, range, control);
  }

  protected abstract Outcome execute(RequestContext context, RevisionRange range, Control control) throws SubversionException;

  public ProgressMonitor getProgress()
  {
    return progress;
  }
}
