package talvatra;

public final class Jobs {
  /** Runs the computation off the GUI thread; an error is shown through the control. */
  public static Thread submit(final TaskOptions options, final Computation computation) {
    Thread thread = new Thread(() -> {
      Control control = options.getControl();
      try {
        computation.compute(options.getRequestContext(), RevisionRange.UNLIMITED, control);
      } catch (Throwable e) {
        Loggers.log.warn("Task failed", e);
        control.showError(e);
      } finally {
        control.setActive(false);
      }
    }, "TalvaTra job");
    thread.start();
    return thread;
  }
}
