/*
 * Tracks a URL and revision backwards through the log. An entry can pin the origin: revision 0, a
 * plain add or replace of the tracked path, or a copy from outside repositoryRoot. When
 * OriginSearch reports an in-root copy source, the tracked URL moves to that source. Otherwise the
 * entry may only lower the recorded revision. getOrigin stays null until some entry pins the
 * origin, and isLeftSubtree reports whether the stop came from leaving the root.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Log handler that walks entries from newest to oldest (checked in onEntry) until it finds where the
 * target was added. After that it ignores the rest.
 */
final class OriginFinder implements EntryHandler
{
  private final SvnUrl target;
  private final SvnUrl repositoryRoot;
  private UrlRevision origin;
  private boolean originFound;
  private boolean leftSubtree;

  public OriginFinder(@NotNull SvnUrl startUrl, @NotNull SvnUrl target, @NotNull SvnUrl repositoryRoot)
  {
    if (!repositoryRoot.isAncestorOf(startUrl))
    {
      throw new LayoutStateException(repositoryRoot + "\n" + startUrl);
    }

    this.target = target;
    this.repositoryRoot = repositoryRoot;
    // Long.MAX_VALUE marks that no entry has been seen yet, so the assertion in onEntry accepts
    // any first revision and then requires revisions that do not increase.
    origin = new UrlRevision(startUrl, Long.MAX_VALUE);
  }

  @Override
  public void onEntry(LogEntry entry)
  {
    EntryChanges changes = new EntryChanges(entry, target);
    long revision = changes.getRevision();

    if (originFound)
    {
      return;
    }

    Assert.check(origin.getRevision() == Long.MAX_VALUE || revision <= origin.getRevision());

    // At revision 0 the origin is reported at the target URL, not at the tracked one.
    if (revision == 0L)
    {
      origin = new UrlRevision(target, 0L);
      originFound = true;
      return;
    }

    ChangedPath changedPath = null;
    for (ChangedPath path : (List<ChangedPath>) changes.getChangedPaths())
    {
      if (path.getPath().equals(origin.getUrl()))
      {
        changedPath = path;
        break;
      }
    }

    if (changedPath != null)
    {
      PathAction action = changedPath.getAction();

      // a plain addition (or replacement without copy source) is the origin
      if ((action == PathAction.ADDED || action == PathAction.REPLACED) && changedPath.getCopyFrom() == null)
      {
        origin = new UrlRevision(origin.getUrl(), revision);
        originFound = true;
        return;
      }
    }

    UrlRevision found = new OriginSearch(changes).findOrigin(origin.getUrl());
    if (found == null)
    {
      // No copy source, but this entry touched the tracked path, so its older revision is
      // recorded. For example, tracked at MAX_VALUE and an entry at 120 touches it, giving 120.
      if (changedPath != null && revision < origin.getRevision())
      {
        origin = new UrlRevision(origin.getUrl(), revision);
      }
      return;
    }

    // copied from outside of the searched root: stop here
    if (!repositoryRoot.isAncestorOf(found.getUrl()))
    {
      originFound = true;
      leftSubtree = true;

      // The tracked URL is kept, paired with this entry's revision, instead of the outside copy
      // source.
      origin = new UrlRevision(origin.getUrl(), revision);
      return;
    }

    origin = found;
  }

  public UrlRevision getOrigin()
  {
    if (!originFound)
    {
      return null;
    }

    return origin;
  }

  public boolean isLeftSubtree()
  {
    return leftSubtree;
  }
}
