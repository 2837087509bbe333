package talvatra;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.subversion.javahl.SubversionException;

/** The cached logs: one file per cached root in a folder. */
public final class CacheStore {
  private static final String SUFFIX = ".logcache";

  private final File folder;
  private final List entries = new ArrayList();

  public CacheStore(File folder) {
    this.folder = folder;
    File[] files = folder.listFiles((dir, name) -> name.endsWith(SUFFIX));
    for (int i = 0; files != null && i < files.length; i++) {
      try {
        entries.add(CacheEntry.read(files[i]));
      } catch (IOException | ClassNotFoundException | ClassCastException e) {
        Loggers.log.warn("Skipping the unreadable log cache " + files[i], e);
      }
    }
  }

  public synchronized List entries() {
    return new ArrayList(entries);
  }

  /** The entry whose root holds url, the deepest one if several do. */
  public synchronized CacheEntry find(SvnUrl url) {
    CacheEntry result = null;
    for (Iterator i = entries.iterator(); i.hasNext();) {
      CacheEntry entry = (CacheEntry) i.next();
      if (entry.getRoot().contains(url) && (result == null || result.getRoot().contains(entry.getRoot())))
        result = entry;
    }
    return result;
  }

  /** Replaces the entry's data; EmptyEntryData removes its cache. */
  public synchronized void put(CacheEntry entry, EntryData data) {
    entry.setData(data);
    if (data instanceof EmptyEntryData) {
      entries.remove(entry);
      entry.delete();
    } else {
      entry.save();
    }
  }

  /**
   * Creates the entry for root unless there is one, and brings it up to the repository's head.
   * rebuild drops what was cached before.
   */
  public CacheEntry load(SvnUrl root, RequestContext requestContext, boolean rebuild) throws SubversionException {
    CacheEntry entry = null;
    synchronized (this) {
      for (Iterator i = entries.iterator(); i.hasNext() && entry == null;) {
        CacheEntry candidate = (CacheEntry) i.next();
        if (candidate.getRoot().equals(root))
          entry = candidate;
      }
      if (entry == null) {
        entry = new CacheEntry(root, requestContext.clientFor(root).getRootUrl(), fileFor(root), new EmptyEntryData());
        entries.add(entry);
      } else if (rebuild) {
        entry.setData(new EmptyEntryData());
      }
      // saved empty first, so a build that never ends leaves an empty entry behind
      entry.save();
    }
    entry.fill(requestContext, null);
    return entry;
  }

  private File fileFor(SvnUrl root) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(root.getUrl().getBytes(StandardCharsets.UTF_8));
      return new File(folder, HexFormat.of().formatHex(digest) + SUFFIX);
    } catch (NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    }
  }
}
