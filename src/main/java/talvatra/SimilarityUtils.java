package talvatra;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.NodeKind;
import org.apache.subversion.javahl.types.Status;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

public final class SimilarityUtils
{
  /**
   * The files below the folder that may be part of a move, each with its EntryValue: missing
   * files (compared by their pristine text, the only CompareMode) and unversioned files, with
   * includeLocal ignored ones too. The files inside an unversioned or ignored folder count as that
   * folder does. The working copy is read locally, so the request context is not needed.
   */
  public static Map collect(EntryKey key, CompareMode mode, boolean includeLocal, RequestContext context, Control control)
  {
    control.setProgress(Captions.get("Reading the status of") + " " + key, 0);
    final Map result = new HashMap();
    ISVNClient client = SVNClientImpl.newInstance();
    try
    {
      client.status(key.getFile().getPath(), Depth.infinity, false, true, false, includeLocal, false, false, null, (path, status) -> {
        Status.Kind kind = status.getNodeStatus();
        if (kind == Status.Kind.missing && status.getNodeKind() == NodeKind.file)
        {
          result.put(new EntryKey(new File(path)), EntryValue.MISSING);
        }
        else if (kind == Status.Kind.unversioned)
        {
          addFiles(new File(path), EntryValue.UNVERSIONED, result);
        }
        else if (kind == Status.Kind.ignored)
        {
          addFiles(new File(path), EntryValue.IGNORED, result);
        }
      });
    }
    catch (ClientException e)
    {
      throw new CacheAccessException(e.getMessage());
    }
    finally
    {
      client.dispose();
    }
    return result;
  }

  private static void addFiles(File file, EntryValue value, Map result)
  {
    File[] children = file.listFiles();
    if (children == null)
    {
      result.put(new EntryKey(file), value);
      return;
    }
    for (File child : children)
    {
      addFiles(child, value, result);
    }
  }
}
