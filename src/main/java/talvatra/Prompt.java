package talvatra;

/** A question asked through a dialog. */
public abstract class Prompt {
  protected abstract Dialog createDialog();

  public int ask() {
    return createDialog().open();
  }
}
