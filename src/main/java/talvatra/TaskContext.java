package talvatra;

/** The window a running task asks its questions through. */
public interface TaskContext extends ParentWindow {
}
