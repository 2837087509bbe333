package talvatra;

public final class TaskRunner
{
  /** Shows the panel as a dialog of the options' progress monitor. */
  public static void run(TaskOptions options, MovesPanel panel, String caption)
  {
    panel.createDialog(caption, options.getProgressMonitor()).open();
  }
}
