package talvatra;

/** Work that MoveDetector.start runs once the detection is done. */
public abstract class BackgroundTask
{
  protected abstract void runTask();
}
