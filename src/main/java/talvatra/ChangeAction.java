package talvatra;

/** What a revision did to a path. */
public interface ChangeAction {
}
