/*
 * Holds the cached log of one root URL in memory and in its own file, and answers log queries from
 * it. read loads what save writes. fill asks the server for the revisions past the cached head,
 * adds them and saves. While fetchFromServer runs, pendingRevisionCount is set; it is cleared
 * under the lock with notifyAll, which fetch waits for before it reads. fetch then picks entries
 * through select, which walks revisions newest first and follows each path back through its
 * copies.
 */
package talvatra;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.subversion.javahl.SubversionException;

/** The cached log of one root URL, kept in its own file. */
public final class CacheEntry {
  private final SvnUrl root;
  private final SvnUrl repositoryRoot;
  private final File file;
  /**
   * Read and replaced only under this entry's lock; fill and fetch also extend it in place under
   * that lock.
   */
  private EntryData data;
  // revisions still to fetch while the entry is being built or updated, else null
  private volatile Long pendingRevisionCount;

  CacheEntry(SvnUrl root, SvnUrl repositoryRoot, File file, EntryData data) {
    this.root = root;
    this.repositoryRoot = repositoryRoot;
    this.file = file;
    this.data = data;
  }

  /**
   * Reads in the order save writes; a file of another layout fails with a stream, class or cast
   * exception, which the CacheStore constructor skips.
   */
  static CacheEntry read(File file) throws IOException, ClassNotFoundException {
    try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
      SvnUrl root = new SvnUrl((String) in.readObject());
      SvnUrl repositoryRoot = new SvnUrl((String) in.readObject());
      return new CacheEntry(root, repositoryRoot, file, (EntryData) in.readObject());
    }
  }

  /**
   * mkdirs lets the first save into a new cache folder succeed, and the lock keeps data from being
   * swapped while it is written.
   */
  synchronized void save() {
    file.getParentFile().mkdirs();
    try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
      out.writeObject(root.getUrl());
      out.writeObject(repositoryRoot.getUrl());
      out.writeObject(data);
    } catch (IOException e) {
      throw new CacheAccessException("Could not write the log cache " + file + ": " + e.getMessage());
    }
  }

  void delete() {
    file.delete();
  }

  synchronized void setData(EntryData data) {
    this.data = data;
  }

  SvnUrl getRoot() {
    return root;
  }

  public List getPaths() {
    return Collections.singletonList(root);
  }

  /** The root relative to the repository root: "" for the whole repository. */
  public String getRepositoryRoot() {
    return root.relativeTo(repositoryRoot);
  }

  public boolean isWholeRepository() {
    return getRepositoryRoot().isEmpty();
  }

  /** True once any revision is cached. */
  public synchronized boolean isPartial() {
    return !data.getEntries().isEmpty();
  }

  public synchronized long getHeadRevision() {
    return data.getHead();
  }

  /**
   * True only while fetchFromServer runs; fetch waits until it is false again.
   */
  public boolean isBuilding() {
    return pendingRevisionCount != null;
  }

  public Long getPendingRevisionCount() {
    return pendingRevisionCount;
  }

  /** The repository was replaced (another UUID) or lost revisions since they were cached. */
  public boolean isStale(RequestContext requestContext, SvnUrl url) {
    String uuid;
    long head;
    synchronized (this) {
      uuid = data.getUuid();
      head = data.getHead();
    }
    // No UUID yet means nothing was fetched, since fill sets it before fetching, so nothing can be
    // stale.
    if (uuid == null)
      return false;
    LogClient client = requestContext.clientFor(repositoryRoot);
    // e.g. a cached head of 120 with the server's head at 100 is stale, as is any other UUID.
    return !uuid.equals(client.getUuid()) || client.getHeadRevision() < head;
  }

  public synchronized Long getRevisionForDate(long time, SvnUrl url) {
    // Newest first, so the first dated entry at or before time wins: with r10 at t=100 and r11 at
    // t=200, time 150 gives 10.
    for (Iterator i = data.getEntries().descendingMap().values().iterator(); i.hasNext();) {
      LogEntry entry = (LogEntry) i.next();
      if (entry.getDate() != null && entry.getDate().getTime() <= time)
        return Long.valueOf(entry.getRevision());
    }
    return null;
  }

  public void update(SvnUrl url, RequestContext client, ProgressCallback progressCallback) {
    try {
      // Any Subversion error from fill comes back as a CacheAccessException with the same message.
      fill(client, progressCallback);
    } catch (SubversionException e) {
      throw new CacheAccessException(e.getMessage());
    }
  }

  public RepositoryPath resolveUrl(SvnUrl url) {
    return new RepositoryPath(repositoryRoot, url.getUrl());
  }

  /** Fetches the revisions committed since the cached head and saves the entry. */
  void fill(RequestContext context, ProgressCallback progressCallback) throws SubversionException {
    LogClient client = context.clientFor(root);
    long head = client.getHeadRevision();
    synchronized (this) {
      // A first fill binds the data to the server's UUID, which isStale later compares.
      if (data.getUuid() == null)
        data = new EntryData(client.getUuid());
    }
    // e.g. cached head 40 and server head 45 fetch 41 to 45; equal heads return without fetching
    // or saving.
    long from = getHeadRevision() + 1;
    if (from > head)
      return;
    List entries = fetchFromServer(client, from, head, progressCallback);
    synchronized (this) {
      data.add(entries, head);
      save();
    }
  }

  private List fetchFromServer(LogClient client, final long from, final long to, final ProgressCallback progressCallback) throws SubversionException {
    final List result = new ArrayList();
    // Counts down from the range size: from 41 to 45 it starts at 5, and after revision 43 it is 2
    // while progress reports 3 of 5.
    pendingRevisionCount = Long.valueOf(to - from + 1);
    try {
      client.log(Collections.singletonList(root), Long.valueOf(from), Long.valueOf(to), Long.valueOf(to), false, true, false,
                 RevisionProperties.ALL, new LogMessageCallbackAdapter(entry -> {
                   result.add(entry);
                   pendingRevisionCount = Long.valueOf(to - entry.getRevision());
                   if (progressCallback != null)
                     progressCallback.report(entry.getRevision(), entry.getRevision() - from + 1, to - from + 1);
                 }));
    } finally {
      // Cleared in finally even when the log fails, and under the lock so notifyAll wakes threads
      // waiting in fetch, which would otherwise keep waiting.
      synchronized (this) {
        pendingRevisionCount = null;
        notifyAll();
      }
    }
    return result;
  }

  /**
   * Delivers the cached entries touching url (or the given paths below it) or anything below,
   * between the two revisions in that order. Older revisions follow the copy a followed path came
   * from, unless stopOnCopy. A positive limit ends it after that many entries, as does a handler
   * throwing StopLogException. replaceInLogCache first fetches the range again from the server.
   */
  public void fetch(SvnUrl url, String[] paths, Revision pegRevision, Revision revisionStart, Revision revisionEnd,
                    boolean stopOnCopy, boolean discoverPaths, boolean includeMergeInfoChanges, long limit,
                    boolean considerPaths, boolean replaceInLogCache, LogMessageHandler handler,
                    RequestContext client, ProgressCallback progressCallback) throws SubversionException {
    List targets = new ArrayList();
    if (paths == null || paths.length == 0)
      targets.add(url);
    else
      for (int i = 0; i < paths.length; i++)
        targets.add(url.child(Paths.parse(paths[i])));

    List selected;
    long start;
    long end;
    synchronized (this) {
      // Waits out a running server fetch so the selection sees its entries; an interrupt is
      // flagged again on the thread and ends the call.
      while (pendingRevisionCount != null) {
        try {
          wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new CacheAccessException("Interrupted while waiting for the log cache");
        }
      }
      start = toNumber(revisionStart);
      end = toNumber(revisionEnd);
      if (replaceInLogCache && client != null) {
        // The range is fetched again while holding the lock and added with the cached head kept.
        data.add(fetchFromServer(client.clientFor(root), Math.min(start, end), Math.max(start, end), progressCallback), data.getHead());
        save();
      }
      // select starts at the newest of peg, start and end so copies in between are followed: peg
      // 50 with 30 to 20 walks 50 to 20, keeping 30 to 20.
      selected = select(targets, Math.max(toNumber(pegRevision), Math.max(start, end)), Math.min(start, end),
                        Math.max(start, end), stopOnCopy);
    }
    // select yields newest first; an ascending request such as 20 to 30 is reversed to oldest
    // first.
    if (start < end)
      Collections.reverse(selected);

    try {
      // A limit of 0 or below means no limit; progress counts delivered entries out of all
      // selected.
      for (int i = 0; i < selected.size() && (limit <= 0 || i < limit); i++) {
        LogEntry entry = (LogEntry) selected.get(i);
        if (progressCallback != null)
          progressCallback.report(entry.getRevision(), i + 1, selected.size());
        handler.onEntry(discoverPaths ? entry : new LogEntry(entry.getRevision(), entry.getAuthor(), entry.getDate(),
                                                             entry.getMessage(), Collections.EMPTY_LIST));
      }
    } catch (StopLogException e) {
      // the handler has seen enough
    }
  }

  private long toNumber(Revision revision) {
    return Revision.HEAD.equals(revision) ? data.getHead() : revision.getNumber();
  }

  /**
   * The entries from top down to low that touch a followed path, newest first; those above high
   * only follow the paths. Each followed path is valid at and below its revision.
   */
  private List select(List targets, long top, long low, long high, boolean stopOnCopy) {
    List followed = new ArrayList();
    for (Iterator i = targets.iterator(); i.hasNext();)
      followed.add(new UrlRevision((SvnUrl) i.next(), top));

    List result = new ArrayList();
    Map range = data.getEntries().descendingMap().subMap(Long.valueOf(top), true, Long.valueOf(low), true);
    for (Iterator i = range.values().iterator(); i.hasNext() && !followed.isEmpty();) {
      LogEntry entry = (LogEntry) i.next();
      boolean touched = false;
      List next = new ArrayList();
      for (Iterator f = followed.iterator(); f.hasNext();) {
        UrlRevision location = (UrlRevision) f.next();
        // A location taken from a copy source older than this entry isn't reached yet and is kept
        // as it is.
        if (entry.getRevision() > location.getRevision()) {
          next.add(location);
          continue;
        }
        SvnUrl path = location.getUrl();
        UrlRevision older = location;
        for (Iterator c = entry.getChanges().iterator(); c.hasNext();) {
          ChangedPath change = (ChangedPath) c.next();
          RepositoryPath changed = change.getPath();
          // created: the change added or replaced the path itself or a parent of it; touched also
          // counts any change inside the path.
          boolean created = changed.contains(path)
                            && (change.getAction() == PathAction.ADDED || change.getAction() == PathAction.REPLACED);
          if (path.contains(changed) || created)
            touched = true;
          // the path came into being here: older revisions follow its copy source, if any
          if (created) {
            PathRevision from = change.getCopyFrom();
            // e.g. following /branches/b/f when /branches/b was copied from /trunk at 10, older
            // revisions follow /trunk/f at 10 and below; no source or stopOnCopy drops it.
            older = from == null || stopOnCopy ? null
                    : new UrlRevision(from.getPath().child(Paths.parse(path.relativeTo(changed))), from.getRevision());
          }
        }
        if (older != null)
          next.add(older);
      }
      followed = next;
      if (touched && entry.getRevision() <= high)
        result.add(entry);
    }
    return result;
  }
}
