package talvatra;

/** A working-copy path to update, and how deep. */
public final class UpdateTarget {
  private final LocalPath path;
  private final UpdateMode mode;

  public UpdateTarget(LocalPath path, UpdateMode mode) {
    this.path = path;
    this.mode = mode;
  }

  public LocalPath getPath() {
    return path;
  }

  public UpdateMode getMode() {
    return mode;
  }
}
