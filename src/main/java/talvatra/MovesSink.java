package talvatra;

import java.util.Set;

public interface MovesSink
{
  /** The set holds MovesMatcher.Move objects. */
  void publish(Set set);
}
