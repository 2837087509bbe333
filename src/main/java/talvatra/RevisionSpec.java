package talvatra;

import org.apache.subversion.javahl.types.Revision;

/** The revision a command goes to: the one set, else HEAD (or BASE when HEAD is not wanted). */
public final class RevisionSpec {
  private final boolean headWhenUnset;
  private Long revision;

  private RevisionSpec(boolean headWhenUnset) {
    this.headWhenUnset = headWhenUnset;
  }

  public static RevisionSpec create(boolean headWhenUnset) {
    return new RevisionSpec(headWhenUnset);
  }

  public void setRevision(Long revision) {
    this.revision = revision;
  }

  public Revision toRevision() {
    if (revision != null)
      return Revision.getInstance(revision.longValue());
    return headWhenUnset ? Revision.HEAD : Revision.BASE;
  }
}
