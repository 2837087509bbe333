package talvatra;

/**
 * Runs commands off the GUI thread, the working copy locked meanwhile when the task says so; shows
 * an error through the control and calls refresh after each command.
 * It is itself the context handed to the commands, which read nothing from it.
 */
public final class CommandExecutor implements WorkContext, CredentialsProvider, OptionsController, CertificateController {
  private final LockState lockState;
  private final Control control;
  private final Runnable refresh;

  public CommandExecutor(LockState lockState, Control control, Runnable refresh) {
    this.lockState = lockState;
    this.control = control;
    this.refresh = refresh;
  }

  public Thread execute(final Command command, final TaskDescription description) {
    if (description.isLocking())
      lockState.setLocked(true);
    control.setActive(true);
    control.setProgress(description.getText(), -1);
    Thread thread = new Thread(() -> {
      try {
        CommandResult result = command.execute(control, this, this, this, this);
        if (result != null && result.getError() != null)
          control.showError(result.getError());
      } catch (Throwable e) {
        Loggers.log.warn(description.getText() + " failed", e);
        control.showError(e);
      } finally {
        if (description.isLocking())
          lockState.setLocked(false);
        control.setActive(false);
        refresh.run();
      }
    }, description.getText());
    thread.start();
    return thread;
  }
}
