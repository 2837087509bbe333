/*
 * Pairs a connector with the column it held when the row began (null when none was given) and a
 * fixed flag that ColumnTracker treats as new on this row.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

class ColumnEntry {
  private final Connector connector;
  private final Integer column;
  private final boolean fixed;

  public ColumnEntry(@NotNull Connector connector, Integer column, boolean fixed) {
    this.connector = connector;
    this.column = column;
    this.fixed = fixed;
  }

  @Override
  public String toString() {
    return column + " - " + connector.toString();
  }

  public Integer getColumn() {
    return column;
  }

  public @NotNull Connector getConnector() {
    return connector;
  }

  public boolean isFixed() {
    return fixed;
  }
}
