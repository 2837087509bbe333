package talvatra;

/** What a command shows while it runs, and whether it locks the working copy meanwhile. */
public final class TaskDescription {
  private final String text;
  private final boolean locking;

  private TaskDescription(String text, boolean locking) {
    this.text = text;
    this.locking = locking;
  }

  public static TaskDescription create(String text, boolean locking) {
    return new TaskDescription(text, locking);
  }

  public String getText() {
    return text;
  }

  public boolean isLocking() {
    return locking;
  }
}
