package talvatra;

import org.eclipse.swt.graphics.Image;

/** A table column showing an icon and a text per element, sortable both ways. */
public abstract class ImageTextColumn {
  private final String name;

  protected ImageTextColumn(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  protected abstract Image getImageFor(Object element);

  public abstract String getTextFor(Object element);

  public abstract int compareFor(Object element1, Object element2, boolean ascending);
}
