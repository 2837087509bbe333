/*
 * Gives an optional position per object, which the layouter uses as an ordering hint.
 */
package talvatra;

public interface PositionProvider {
  Integer getPosition(Object o);
}
