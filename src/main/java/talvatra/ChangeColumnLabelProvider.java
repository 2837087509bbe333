/*
 * Supplies the name column of the change tree. Each leaf's icon comes from its change action, and
 * its text is its name. Sorting compares names with StringComparison, then Comparators.applyOrder
 * applies the ascending flag. The untyped overrides at the bottom are what the base column calls.
 * They cast each element to ChangeLeaf and delegate to the typed methods, so any other element
 * type fails with a ClassCastException.
 */
package talvatra;

import com.syntevo.common.gui.StringComparison;
import org.eclipse.swt.graphics.Image;

/**
 * Provides labels for the change tree.
 */
public final class ChangeColumnLabelProvider extends ImageTextColumn {
  /**
   * The same value is handed to the base constructor below as this column's identifier.
   */
  public static final String columnName = ColumnIds.getNameColumn();

  public ChangeColumnLabelProvider() {
    super(columnName);
  }

  protected Image getImage(final ChangeLeaf leaf) {
    return ChangeActionIcons.getImage(leaf.getAction());
  }

  public String getText(final ChangeLeaf leaf) {
    if (leaf == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    return leaf.getName();
  }

  public int compareItems(final ChangeLeaf leaf1, final ChangeLeaf leaf2, final boolean ascending) {
    if (leaf1 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    
    if (leaf2 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    
    // Both leaves are known to be non-null here, so only their names take part in the order.
    return Comparators.applyOrder(StringComparison.compare(leaf1.getName(), leaf2.getName()), ascending);
  }

  // **************************************************************************
  // Subclass overrides
  // **************************************************************************

  @Override
  protected Image getImageFor(final Object element) {
    return getImage((ChangeLeaf) element);
  }

  @Override
  public String getTextFor(final Object element) {
    return getText((ChangeLeaf) element);
  }

  @Override
  public int compareFor(final Object element1, final Object element2, final boolean ascending) {
    return compareItems((ChangeLeaf) element1, (ChangeLeaf) element2, ascending);
  }
}
