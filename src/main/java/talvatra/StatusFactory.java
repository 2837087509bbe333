package talvatra;

/** Handed through to the parts that need it; the program passes one of its own objects. */
public interface StatusFactory {
}
