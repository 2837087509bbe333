package talvatra;

/** How a command ended: the Subversion error that stopped it, or none. */
public final class CommandResult {
  public static final CommandResult SUCCESS = new CommandResult(null);

  private final Throwable error;

  public CommandResult(Throwable error) {
    this.error = error;
  }

  public Throwable getError() {
    return error;
  }
}
