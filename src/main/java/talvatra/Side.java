package talvatra;

/** Whether a lane point joins the row's centre from above (START) or leaves it downwards (END). */
public enum Side {
  START, END
}
