/*
 * Value extractor labelled "Revision" that reads the revision of a log row's entry. revisionOf
 * casts its argument to LogRow, so any other type throws ClassCastException.
 */
package talvatra;

class RevisionValueExtractor extends ValueExtractor
{
  public RevisionValueExtractor()
  {
    super("Revision");
  }

  protected long getRevision(LogRow row)
  {
    return row.getEntry().getRevision();
  }

  @Override
  protected long revisionOf(Object o)
  {
    return getRevision((LogRow) o);
  }
}
