/*
 * Background computation that gathers candidate entries, splits them into sources and targets,
 * pairs them with MovesMatcher and hands the matches to the sink. Each compute call runs
 * collectPairs first, then the two MapUtils.select calls, then matching, and publishes to the sink
 * once.
 */
package talvatra;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class MovesCollector implements Computation
{
  private final Set entries;
  private final boolean recurse;
  private final MovesSink sink;
  private final SimilarityFilter similarityFilter;
  private final boolean includeLocal;

  public MovesCollector(Set entries, boolean recurse, MovesSink sink, SimilarityFilter similarityFilter, boolean includeLocal)
  {
    this.entries = entries;
    this.recurse = recurse;
    this.sink = sink;
    this.similarityFilter = similarityFilter;
    this.includeLocal = includeLocal;
  }

  @Override
  public Outcome compute(RequestContext context, RevisionRange range, Control control)
  {
    Controls.setActive(control, true);

    Map map = collectPairs(context, control);

    Set sources = MapUtils.select(map, MoveColumns.SOURCE);
    Set targets = MapUtils.select(map, MoveColumns.TARGET);

    Set matched = new MovesMatcher(context, similarityFilter).match(sources, targets, range, control);

    sink.publish(matched);

    return null;
  }

  private Map collectPairs(RequestContext context, Control control)
  {
    Map map = new HashMap();

    // A versioned entry contributes its own value. An unversioned entry is expanded into its
    // children only when recurse is set; otherwise it adds nothing to the map.
    for (StatusEntry p : (Set<StatusEntry>) entries)
    {
      if (p.isVersioned())
      {
        VersionedEntry versioned = (VersionedEntry) p;
        map.put(p.getKey(), versioned.getValue());
      }
      else if (recurse)
      {
        // Children are compared against the pristine copy. A child key already in the map, from an
        // earlier entry, is overwritten because HashMap.put replaces the value.
        Map children = SimilarityUtils.collect(p.getKey(), CompareMode.PRISTINE, includeLocal, context, control);

        for (EntryKey key : (Set<EntryKey>) children.keySet())
        {
          map.put(key, MoveColumns.toEntry((EntryValue) children.get(key)));
        }
      }
    }

    return map;
  }
}
