package talvatra;

/** What a computation running off the GUI thread reports to. */
public interface Control extends ProgressMonitor {
  void showError(Throwable error);
}
