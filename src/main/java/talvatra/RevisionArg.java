/*
 * A Revision made from an explicit number through the of factory.
 */
package talvatra;

public final class RevisionArg extends Revision {
  private RevisionArg(long number) {
    super(number);
  }

  public static RevisionArg of(long number) {
    return new RevisionArg(number);
  }
}
