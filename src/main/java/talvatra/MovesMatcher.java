package talvatra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Revision;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

/** Matches missing files (by their pristine text) against unversioned ones. */
public final class MovesMatcher
{
  /** A candidate move: a missing file, where it may have gone, and how similar the two are. */
  public static final class Move
  {
    private final EntryKey source;
    private final EntryKey target;
    private final int similarity;

    Move(EntryKey source, EntryKey target, int similarity)
    {
      this.source = source;
      this.target = target;
      this.similarity = similarity;
    }

    public EntryKey getSource()
    {
      return source;
    }

    public EntryKey getTarget()
    {
      return target;
    }

    /** In percent. */
    public int getSimilarity()
    {
      return similarity;
    }
  }

  private final SimilarityFilter filter;

  /** The pristine texts are read locally, so the request context is not needed. */
  public MovesMatcher(RequestContext context, SimilarityFilter filter)
  {
    this.filter = filter;
  }

  /** Each source against each target; the moves the filter accepts. */
  public Set match(Set sources, Set targets, RevisionRange range, Control control)
  {
    Set moves = new HashSet();
    if (sources.isEmpty() || targets.isEmpty())
    {
      return moves;
    }

    Map targetLines = new HashMap();
    for (EntryKey target : (Set<EntryKey>) targets)
    {
      targetLines.put(target, lines(read(target)));
    }

    ISVNClient client = SVNClientImpl.newInstance();
    try
    {
      int done = 0;
      for (EntryKey source : (Set<EntryKey>) sources)
      {
        control.setProgress(Captions.get("Comparing") + " " + source, range.toPercent(done++, sources.size()));
        List sourceLines = lines(readPristine(client, source));
        for (EntryKey target : (Set<EntryKey>) targets)
        {
          int similarity = similarity(sourceLines, (List) targetLines.get(target));
          if (filter.accepts(similarity))
          {
            moves.add(new Move(source, target, similarity));
          }
        }
      }
    }
    finally
    {
      client.dispose();
    }
    return moves;
  }

  /** The share of both texts' lines that they have in common, in percent (each line counted once per match). */
  static int similarity(List a, List b)
  {
    Map<Object, Integer> counts = new HashMap<>();
    for (Object line : a)
    {
      counts.merge(line, 1, Integer::sum);
    }
    int common = 0;
    for (Object line : b)
    {
      Integer count = counts.get(line);
      if (count != null && count > 0)
      {
        common++;
        counts.put(line, count - 1);
      }
    }
    int total = a.size() + b.size();
    return total == 0 ? 100 : 200 * common / total;
  }

  private static List lines(byte[] content)
  {
    // ISO-8859-1 maps every byte to one char, so any encoding compares alike.
    String text = new String(content, StandardCharsets.ISO_8859_1);
    return text.isEmpty() ? Collections.emptyList() : Arrays.asList(text.split("\r\n|\r|\n"));
  }

  private static byte[] read(EntryKey key)
  {
    try
    {
      return Files.readAllBytes(key.getFile().toPath());
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private static byte[] readPristine(ISVNClient client, EntryKey key)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      client.streamFileContent(key.getFile().getPath(), Revision.BASE, Revision.BASE, out);
    }
    catch (ClientException e)
    {
      throw new CacheAccessException(e.getMessage());
    }
    return out.toByteArray();
  }
}
