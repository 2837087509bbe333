package talvatra;

/** A table column showing a text per element (null for an empty cell). */
public abstract class TextColumn {
  private final String name;

  protected TextColumn(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract String formatText(Object element);
}
