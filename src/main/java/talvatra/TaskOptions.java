package talvatra;

/** What a background task runs with: the gate it needs open, its monitor, client and control. */
public interface TaskOptions {
  LockState getGate();

  ProgressMonitor getProgressMonitor();

  RequestContext getRequestContext();

  Control getControl();
}
