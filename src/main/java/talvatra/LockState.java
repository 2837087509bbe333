package talvatra;

/** Locked while a command runs on the working copy. */
public final class LockState {
  private boolean locked;

  public synchronized boolean isLocked() {
    return locked;
  }

  public boolean isOpen() {
    return !isLocked();
  }

  public synchronized void setLocked(boolean locked) {
    this.locked = locked;
  }
}
