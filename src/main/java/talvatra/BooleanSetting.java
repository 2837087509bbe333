package talvatra;

/** A flag the user switches, such as "Stop on Copy". */
public final class BooleanSetting {
  private boolean value;

  public BooleanSetting(boolean value) {
    this.value = value;
  }

  public boolean getValue() {
    return value;
  }

  public void setValue(boolean value) {
    this.value = value;
  }
}
