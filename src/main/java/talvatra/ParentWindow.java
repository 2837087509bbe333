package talvatra;

/** Owner of dialogs: shows one and returns its answer (see Dialog). */
public interface ParentWindow {
  int showDialog(Dialog dialog);
}
