/*
 * Starts the program from one argument, a repository URL or a working-copy folder: it reads the
 * target's info, opens the log cache under the home folder, runs the window's event loop until the
 * window closes, then saves the cache index and exits. The log is read on a daemon thread and laid
 * out as graph rows. Selecting a revision fills the folder tree and file table from a change tree,
 * and a second thread collects Local Changes. Background threads touch widgets only through
 * asyncExec or syncExec, and a generation counter drops stale log reads.
 */
package talvatra;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.syntevo.common.gui.GuiThread;
import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Info;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

/**
 * The program's start and its main window: the log of a URL or working copy, the changed paths of
 * the selected revision, the working copy's Local Changes and the menu "Log". The window is the
 * Control, client provider, task options and selection of every job it starts.
 */
public final class TalvaTra implements Control, RequestContext, OperationContext, SelectionContext, ProcessingContext,
                                       ItemFactory, StatusFactory, RepositoryAccess, RevisionCache, PathResolver,
                                       LogSource, ErrorHandler, ProgressListener, DetectConfig {
  private final Display display;
  private final Shell shell;
  private final SvnUrl url;
  /**
   * Repository path the change trees are built below: the log's target, or its parent folder when
   * the target is a file.
   */
  private final RepositoryPath treeRoot;
  /**
   * Null when started with a URL; then there is no Local Changes table, Detect Moves stays
   * disabled and getRevisionedPath always returns null.
   */
  private final File workingCopy;
  private final RepositoryLogCache logCache;
  private final RepositoryContext repositoryContext;
  /**
   * Shared with the command executor and the update action; Detect Moves is enabled only while it
   * is open.
   */
  private final LockState lockState = new LockState();
  /**
   * Read by readLog when each read starts, so a toggle only takes effect through the reread that
   * addAction triggers.
   */
  private final BooleanSetting stopOnCopy = new BooleanSetting(false);
  private final PathFormatter pathFormatter = new PathFormatter();
  private final ChangeColumnLabelProvider nameColumn = new ChangeColumnLabelProvider();
  private final RevisionLabelProvider previousPathColumn = new RevisionLabelProvider(pathFormatter);
  private final RevisionValueExtractor revisionExtractor = new RevisionValueExtractor();
  /**
   * Insertion order lets updateActions walk the items in menu order; Revision Graph and Detect
   * Moves are not in it.
   */
  private final Map actions = new LinkedHashMap(); // MenuItem to SelectionAction

  private Table logTable;
  private Tree folderTree;
  private Table fileTable;
  private Table localTable;
  private Label status;
  private Font graphFont;
  private MenuItem detectMovesItem;
  private SelectionAction stopOnCopyAction;
  /**
   * Replaced as a whole by showLog; fillLog sorts a copy, so this list stays in log order for the
   * graph text.
   */
  private List rows = new ArrayList(); // LogRow, in log order
  /**
   * False shows rows in log order with graph lanes; true sorts by ascending revision and blanks
   * the Graph column, whose lanes only fit log order.
   */
  private boolean ascending;
  private boolean namesAscending = true;
  /**
   * Status text restored after progress messages, by setActive(false) and showLocalChanges.
   */
  private String summary = "";
  /**
   * Incremented on the GUI thread by each readLog; a read whose number is no longer current drops
   * its result.
   */
  private int logGeneration;

  private TalvaTra(Display display, SvnUrl url, boolean isFile, SvnUrl repositoryRoot, File workingCopy, RepositoryLogCache logCache) {
    this.display = display;
    this.url = url;
    this.workingCopy = workingCopy;
    this.logCache = logCache;
    RepositoryPath path = new RepositoryPath(repositoryRoot, url.getUrl());
    // For a file such as .../trunk/a.txt the tree root is .../trunk, so the file appears as a
    // leaf; a path without a parent stays as it is.
    treeRoot = isFile && path.getParent() != null ? path.getParent() : path;
    previousPathColumn.setRoot(new RootHolder(treeRoot));
    // The command executor is handed lockState, this window and refreshLocalChanges as a method
    // reference.
    repositoryContext = new RepositoryContext(repositoryRoot, new LocalPath(workingCopy), logCache, CacheMode.CACHED,
                                              new PathMapper(Collections.emptyMap()),
                                              new CommandExecutor(lockState, this, this::refreshLocalChanges), this, this);
    // Set only when a folder was given; a URL start leaves the context without a working-copy URL.
    if (workingCopy != null)
      repositoryContext.setWorkingCopyUrl(url);
    shell = new Shell(display);
    shell.setText("TalvaTra - " + url);
    // Runs last, since the contents are built inside the shell and read fields set above, such as
    // workingCopy.
    createContents();
  }

  public static void main(String[] args) {
    // fail exits with status 2, so nothing after a failed check runs.
    if (args.length != 1 || args[0].isEmpty())
      fail("Usage: java -jar talvatra.jar <repository URL or working-copy folder>");
    String argument = args[0];
    // An argument containing "://" is taken as a URL and folder stays null; anything else is
    // resolved to an absolute folder.
    File folder = argument.contains("://") ? null : new File(argument).getAbsoluteFile();
    if (folder != null && !folder.isDirectory())
      fail("Not a folder: " + argument);
    Info info = null;
    ISVNClient client = SVNClientImpl.newInstance();
    try {
      // A URL is read remotely at HEAD; a folder is read from its working copy.
      info = info(client, folder != null ? folder.getPath() : argument, folder == null);
    } catch (ClientException e) {
      fail("Can't read " + argument + ": " + firstLine(e.getMessage()));
    } finally {
      client.dispose();
    }
    // Null when the info callback never ran.
    if (info == null)
      fail("Can't read " + argument);

    // The home folder comes from the system property talvatra.home, else .talvatra in the user's
    // home; the cache folder is created with its parents.
    File home = new File(System.getProperty("talvatra.home", new File(System.getProperty("user.home"), ".talvatra").getPath()));
    File cacheFolder = new File(home, "logcache");
    cacheFolder.mkdirs();
    SvnUrl repositoryRoot = new SvnUrl(info.getReposRootUrl());
    // The index file logcache.xml is opened for this single repository root, and the cached logs
    // go into the logcache folder.
    RepositoryLogCache logCache = RepositoryLogCache.open(new File(home, "logcache.xml"), Collections.singleton(repositoryRoot));
    logCache.setFile(cacheFolder);

    Display display = new Display();
    // Made known to GuiThread before any window is built.
    GuiThread.setDisplay(display);
    TalvaTra window = new TalvaTra(display, new SvnUrl(info.getUrl()), info.getKind() == org.apache.subversion.javahl.types.NodeKind.file,
                                   repositoryRoot, folder, logCache);
    // Blocks in the event loop until the shell is disposed.
    window.run();
    try {
      // The index is saved only after the loop ends; a failure is reported but does not stop the
      // exit.
      logCache.save();
    } catch (IOException e) {
      System.err.println("Can't save the log cache index: " + e.getMessage());
    }
    display.dispose();
    // jobs still running end with the program
    System.exit(0);
  }

  /**
   * Prints the message to standard error and ends the program with status 2.
   */
  private static void fail(String message) {
    System.err.println(message);
    System.exit(2);
  }

  private static String firstLine(String text) {
    // Null gives an empty string; otherwise the text is trimmed and cut at the first newline, so
    // "Can't connect\ndetails" becomes "Can't connect".
    return text == null ? "" : text.trim().split("\n")[0];
  }

  private static Info info(ISVNClient client, String target, boolean remote) throws ClientException {
    // A one-element array carries the callback's result out of the lambda; with Depth.empty the
    // callback reports the target alone.
    final Info[] result = new Info[1];
    // HEAD is passed as both revisions for a URL; a local path passes null for both.
    org.apache.subversion.javahl.types.Revision revision = remote ? org.apache.subversion.javahl.types.Revision.HEAD : null;
    client.info2(target, revision, revision, Depth.empty, null, info -> result[0] = info);
    return result[0];
  }

  private void run() {
    shell.setSize(1100, 800);
    // The shell is opened before readLog, which writes the status label and later posts results
    // back from its thread.
    shell.open();
    readLog();
    refreshLocalChanges();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
  }

  // **************************************************************************
  // The window
  // **************************************************************************

  private void createContents() {
    // One column: a vertical sash with the log table, the change panes and, for a working copy,
    // the Local Changes table; the status label sits below.
    shell.setLayout(new GridLayout(1, false));
    SashForm sash = new SashForm(shell, SWT.VERTICAL);
    sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    logTable = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
    logTable.setHeaderVisible(true);
    String[] names = {"Graph", "Revision", "Author", "Date", "Message"};
    int[] widths = {120, 90, 90, 130, 500};
    for (int i = 0; i < names.length; i++) {
      TableColumn column = new TableColumn(logTable, SWT.LEFT);
      column.setText(names[i]);
      column.setWidth(widths[i]);
    }
    // Only the Revision column, index 1, sorts the log.
    TableColumn revisionColumn = logTable.getColumn(1);
    revisionColumn.addListener(SWT.Selection, e -> sortLog());
    // Each log selection rebuilds the folder tree and file table.
    logTable.addListener(SWT.Selection, e -> showChanges());
    initGraphColumn();

    SashForm changes = new SashForm(sash, SWT.HORIZONTAL);
    folderTree = new Tree(changes, SWT.BORDER | SWT.SINGLE);
    folderTree.addListener(SWT.Selection, e -> showFiles());
    fileTable = new Table(changes, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
    fileTable.setHeaderVisible(true);
    TableColumn name = new TableColumn(fileTable, SWT.LEFT);
    name.setText(nameColumn.getName());
    name.setWidth(250);
    // Clicking the name header flips the order and refills the file table.
    name.addListener(SWT.Selection, e -> {
      namesAscending = !namesAscending;
      showFiles();
    });
    TableColumn previous = new TableColumn(fileTable, SWT.LEFT);
    previous.setText(previousPathColumn.getName());
    previous.setWidth(350);
    fileTable.addListener(SWT.Selection, e -> updateActions());
    // The folder tree gets one third of the width, the file table two thirds.
    changes.setWeights(new int[] {1, 2});

    if (workingCopy != null) {
      localTable = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
      localTable.setHeaderVisible(true);
      String[] localNames = {"Local Changes", "Status"};
      for (int i = 0; i < localNames.length; i++) {
        TableColumn column = new TableColumn(localTable, SWT.LEFT);
        column.setText(localNames[i]);
        column.setWidth(i == 0 ? 500 : 120);
      }
      localTable.addListener(SWT.Selection, e -> updateActions());
      // The weights must match the sash's children: three with Local Changes, two without.
      sash.setWeights(new int[] {5, 3, 2});
    } else
      sash.setWeights(new int[] {5, 3});

    status = new Label(shell, SWT.NONE);
    status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    createMenu();
  }

  private void createMenu() {
    Menu bar = new Menu(shell, SWT.BAR);
    shell.setMenuBar(bar);
    MenuItem log = new MenuItem(bar, SWT.CASCADE);
    log.setText("&Log");
    Menu menu = new Menu(shell, SWT.DROP_DOWN);
    log.setMenu(menu);
    // States are refreshed each time the menu opens, so items follow the current selection.
    menu.addListener(SWT.Show, e -> updateActions());
    ContentSource contentSource = new ContentSource(this);

    addAction(menu, "&Compare\tCtrl+D", 'D', CompareSelectionAction.create(this, pathFormatter, contentSource, this,
                                                                                new CompareWindow(contentSource, this), this));
    // The factory may return null; then the item is left out.
    SelectionAction update = UpdateToRevisionAction.create(this, lockState, this);
    if (update != null)
      addAction(menu, "&Update to Revision\tCtrl+U", 'U', update);
    // Kept so that addAction can recognize it and reread the log after a toggle.
    stopOnCopyAction = new ToggleFlagAction(stopOnCopy, this);
    addAction(menu, "&Stop on Copy\tCtrl+T", 'T', stopOnCopyAction);
    new MenuItem(menu, SWT.SEPARATOR);
    MenuItem graph = new MenuItem(menu, SWT.PUSH);
    graph.setText("Revision &Graph\tCtrl+G");
    graph.setAccelerator(SWT.MOD1 | 'G');
    // These two items are not in the actions map; their enabled state is handled apart, Detect
    // Moves in updateActions.
    graph.addListener(SWT.Selection, e -> guarded(this::showRevisionGraph));
    detectMovesItem = new MenuItem(menu, SWT.PUSH);
    detectMovesItem.setText("Detect &Moves\tCtrl+M");
    detectMovesItem.setAccelerator(SWT.MOD1 | 'M');
    detectMovesItem.addListener(SWT.Selection, e -> guarded(this::detectMoves));
    updateActions();
  }

  private void addAction(Menu menu, String text, char accelerator, final SelectionAction action) {
    // A checkable action gets a check item, whose mark updateActions keeps in step with the
    // action.
    final MenuItem item = new MenuItem(menu, action.isCheckable() ? SWT.CHECK : SWT.PUSH);
    item.setText(text);
    item.setAccelerator(SWT.MOD1 | accelerator);
    item.addListener(SWT.Selection, e -> guarded(() -> {
      // Refreshed before the enabled check because an accelerator can fire without the menu ever
      // being shown.
      action.updateState();
      if (action.isEnabled()) {
        action.run();
        // Toggling stop on copy rereads the log with the new value.
        if (action == stopOnCopyAction)
          readLog();
      }
      updateActions();
    }));
    actions.put(item, action);
  }

  /** An error of a job started on the GUI thread is shown, not left to end the event loop. */
  private void guarded(Runnable runnable) {
    try {
      // Only runtime exceptions are caught and shown; errors still propagate.
      runnable.run();
    } catch (RuntimeException e) {
      Loggers.log.warn("Action failed", e);
      showError(e);
    }
  }

  /** Each item follows its action's state; Detect Moves needs an open working copy. */
  private void updateActions() {
    for (Iterator i = actions.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      MenuItem item = (MenuItem) entry.getKey();
      SelectionAction action = (SelectionAction) entry.getValue();
      action.updateState();
      item.setEnabled(action.isEnabled());
      if (action.isCheckable())
        item.setSelection(action.isChecked());
    }
    detectMovesItem.setEnabled(workingCopy != null && lockState.isOpen());
  }

  // **************************************************************************
  // The log
  // **************************************************************************

  private void readLog() {
    // Captured on the GUI thread before the thread starts, so a later toggle cannot change this
    // read.
    final boolean stop = stopOnCopy.getValue();
    // only the newest read is shown
    final int generation = ++logGeneration;
    summary = "Reading the log of " + url;
    status.setText(summary);
    // A daemon thread, so an unfinished read does not keep the program alive.
    Thread thread = new Thread(() -> {
      final List entries = new ArrayList();
      try {
        // The cache is updated over the unlimited revision range, then queried from HEAD down to
        // revision 0, each entry added to the list.
        CachedLogAccess access = logCache.fetchLog(url, null, this, this, false, true, true);
        access.update(url, this, RevisionRange.UNLIMITED, this);
        access.queryLog(url, null, Revision.HEAD, Revision.HEAD, RevisionArg.of(0), stop, true, false, entries::add,
                        false, false, this, null, null, this);
      } catch (Throwable e) {
        Loggers.log.warn("Log failed", e);
        showError(e);
      } finally {
        // Posts the current summary back to the status label, after success or failure.
        setActive(false);
      }
      asyncExec(() -> {
        // Entries collected before an error are still shown. Example: a toggle starts read 2 while
        // read 1 runs; read 1 then finds 2 != 1 and is dropped.
        if (generation == logGeneration)
          showLog(entries);
      });
    }, "TalvaTra log");
    thread.setDaemon(true);
    thread.start();
  }

  /** The rows of the entries, their graph nodes laid out in lanes. */
  private List createRows(List entries) {
    LogGraphModel model = new LogGraphModel(entries);
    LogGraphLayouter layouter = new LogGraphLayouter(model, new LayoutSettings(50, new OpFactory(6)), model);
    LineCollection lines = model.createLines(layouter);
    try {
      layouter.layout(lines, true);
    } catch (RuntimeException e) {
      // the log is still listed, without lanes
      Loggers.log.warn("Log graph layout failed", e);
    }
    // A copy, so rows can be sorted and replaced without touching the line collection.
    return new ArrayList(lines.getLines());
  }

  private void initGraphColumn() {
    // The graph column uses a monospaced font so the lane characters line up; the font is an OS
    // resource and is disposed with the shell.
    graphFont = new Font(display, "Monospace", 9, SWT.NORMAL);
    shell.addListener(SWT.Dispose, e -> graphFont.dispose());
  }

  /** Lanes as text; left empty while the table is not in log order. */
  private static String graphText(LogRow row) {
    return ConnectorFormatter.formatRow((GraphNode) row.getNode());
  }

  private void showLog(List entries) {
    // Reset to log order so the graph lanes are valid, and the sort indicator is cleared.
    rows = createRows(entries);
    ascending = false;
    logTable.setSortColumn(null);
    fillLog();
    // For example 120 entries give "120 revisions of " plus the URL, with ", stopped on copy"
    // appended while the flag is set.
    summary = entries.size() + " revisions of " + url + (stopOnCopy.getValue() ? ", stopped on copy" : "");
    status.setText(summary);
    // The newest row is selected and its changes shown; an empty log leaves both panes empty.
    if (logTable.getItemCount() > 0)
      logTable.setSelection(0);
    showChanges();
  }

  private void fillLog() {
    List sorted = new ArrayList(rows);
    if (ascending)
      Collections.sort(sorted, (a, b) -> revisionExtractor.compare(a, b, true));
    logTable.removeAll();
    // A new formatter per fill; fillLog runs only on the GUI thread, from showLog and the sort
    // listener.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    for (Iterator i = sorted.iterator(); i.hasNext();) {
      LogRow row = (LogRow) i.next();
      LogEntry entry = row.getEntry();
      TableItem item = new TableItem(logTable, SWT.NONE);
      item.setData(row);
      String message = entry.getMessage() != null ? firstLine(entry.getMessage()) : "";
      item.setFont(0, graphFont);
      // The graph cell stays blank in ascending order, where the lanes would not connect.
      item.setText(new String[] {ascending ? "" : graphText(row), String.valueOf(entry.getRevision()),
                                 entry.getAuthor() != null ? entry.getAuthor() : "",
                                 entry.getDate() != null ? format.format(entry.getDate()) : "", message});
    }
  }

  private void sortLog() {
    // Each click flips between log order and ascending revision.
    ascending = !ascending;
    logTable.setSortColumn(logTable.getColumn(1));
    logTable.setSortDirection(ascending ? SWT.UP : SWT.DOWN);
    // The selected entry is remembered by identity, since removeAll drops the selection, and
    // reselected after the refill.
    LogEntry selected = selectedEntry();
    fillLog();
    for (int i = 0; i < logTable.getItemCount(); i++) {
      if (((LogRow) logTable.getItem(i).getData()).getEntry() == selected)
        logTable.setSelection(i);
    }
  }

  private LogEntry selectedEntry() {
    TableItem[] selection = logTable.getSelection();
    // The table is single-select, so this is the one selected entry or null.
    return selection.length == 1 ? ((LogRow) selection[0].getData()).getEntry() : null;
  }

  // **************************************************************************
  // The changed paths of the selected revision
  // **************************************************************************

  private void showChanges() {
    // Both panes are cleared first, so no selection or a revision without a tree leaves them
    // empty.
    folderTree.removeAll();
    fileTable.removeAll();
    LogEntry entry = selectedEntry();
    if (entry != null) {
      ChangeTreeNode root = ChangeTreeBuilder.build(entry, treeRoot, treeRoot, pathFormatter);
      if (root == null) {
        // a revision of the history before a copy into the log's URL: show it from the repository root
        RepositoryPath repositoryRoot = RepositoryPath.create(repositoryContext.getRepositoryRoot(), "/");
        root = ChangeTreeBuilder.build(entry, repositoryRoot, repositoryRoot, pathFormatter);
      }
      if (root != null) {
        TreeItem item = new TreeItem(folderTree, SWT.NONE);
        fillFolder(item, root);
        // Selects the first folder with changed files so the file table opens filled.
        folderTree.setSelection(firstWithFiles(item));
      }
    }
    // Called in every case to refill or clear the file table and refresh the actions.
    showFiles();
  }

  /**
   * Fills the items depth first; each holds its ChangeTreeNode as data, which showFiles and
   * firstWithFiles read.
   */
  private void fillFolder(TreeItem item, ChangeTreeNode node) {
    item.setText(node.getName());
    item.setImage(ChangeActionIcons.getImage(node.getAction()));
    item.setData(node);
    // expanded before its children are filled: GTK expands an item only below an expanded one
    for (Iterator i = node.getChildren().iterator(); i.hasNext();) {
      TreeItem child = new TreeItem(item, SWT.NONE);
      item.setExpanded(true);
      fillFolder(child, (ChangeTreeNode) i.next());
    }
  }

  /** The first folder, depth first, that holds changed files; else the root. */
  private static TreeItem firstWithFiles(TreeItem root) {
    // Example: an empty root with child A, whose child A1 has files, and child B with files
    // returns A1, as A is searched first.
    if (!((ChangeTreeNode) root.getData()).getEntries().isEmpty())
      return root;
    TreeItem[] children = root.getItems();
    for (int i = 0; i < children.length; i++) {
      TreeItem found = firstWithFiles(children[i]);
      if (!((ChangeTreeNode) found.getData()).getEntries().isEmpty())
        return found;
    }
    // With no folder holding files the root stays selected.
    return root;
  }

  private void showFiles() {
    fileTable.removeAll();
    TreeItem[] selection = folderTree.getSelection();
    if (selection.length == 1) {
      // Sorting works on a copy of the node's entries.
      List leaves = new ArrayList(((ChangeTreeNode) selection[0].getData()).getEntries());
      Collections.sort(leaves, (a, b) -> nameColumn.compareFor(a, b, namesAscending));
      for (Iterator i = leaves.iterator(); i.hasNext();) {
        ChangeLeaf leaf = (ChangeLeaf) i.next();
        TableItem item = new TableItem(fileTable, SWT.NONE);
        item.setData(leaf);
        item.setImage(0, nameColumn.getImageFor(leaf));
        item.setText(0, nameColumn.getTextFor(leaf));
        String previous = previousPathColumn.formatText(leaf);
        // A leaf without a previous path shows an empty cell.
        item.setText(1, previous != null ? previous : "");
      }
      // The sort indicator is shown only while one folder is selected.
      fileTable.setSortColumn(fileTable.getColumn(0));
      fileTable.setSortDirection(namesAscending ? SWT.UP : SWT.DOWN);
    }
    // The file selection was cleared, so the actions' states are refreshed.
    updateActions();
  }

  // **************************************************************************
  // Local Changes
  // **************************************************************************

  private void refreshLocalChanges() {
    // Without a working copy there is no Local Changes table to fill.
    if (workingCopy == null)
      return;
    Thread thread = new Thread(() -> {
      try {
        // Runs off the GUI thread: missing files are compared by pristine text and ignored files
        // are left out, since includeLocal is false.
        final Map found = SimilarityUtils.collect(new EntryKey(workingCopy), CompareMode.PRISTINE, false, this, this);
        asyncExec(() -> showLocalChanges(found));
      } catch (Throwable e) {
        // showError may be called here, as showDialog waits on the GUI thread through syncExec.
        showError(e);
      }
    }, "TalvaTra status");
    thread.setDaemon(true);
    thread.start();
  }

  private void showLocalChanges(Map found) {
    localTable.removeAll();
    List keys = new ArrayList(found.keySet());
    // Rows are sorted by file path.
    Collections.sort(keys, (a, b) -> ((EntryKey) a).getFile().compareTo(((EntryKey) b).getFile()));
    for (Iterator i = keys.iterator(); i.hasNext();) {
      EntryKey key = (EntryKey) i.next();
      EntryValue value = (EntryValue) found.get(key);
      TableItem item = new TableItem(localTable, SWT.NONE);
      // Each row holds a VersionedEntry, which getNodePaths hands on for Detect Moves.
      item.setData(new VersionedEntry(key, value));
      // Example: /wc/src/A.java in the working copy /wc shows as src/A.java.
      String relative = workingCopy.toPath().relativize(key.getFile().toPath()).toString();
      // The status is the lower-cased constant name, such as missing or unversioned.
      item.setText(new String[] {relative, value.name().toLowerCase()});
    }
    // Replaces the last progress text from collect with the log summary.
    status.setText(summary);
    updateActions();
  }

  // **************************************************************************
  // Revision Graph and Detect Moves
  // **************************************************************************

  private void showRevisionGraph() {
    // Only changed files are taken, including those outside the working copy; folders are left
    // out.
    List files = getSelectedFiles(true, true, false);
    RevisionTarget target;
    // Exactly one file graphs that file; none or several graph the log's URL.
    if (files.size() == 1) {
      ChangeLeaf leaf = (ChangeLeaf) files.get(0);
      // Example: a file deleted in revision 120 is graphed at revision 119.
      long revision = leaf.getContext().getRevision();
      // a deleted file is graphed where it last existed
      target = new RevisionTarget(leaf.getPath(), leaf.getAction() == PathAction.DELETED ? revision - 1 : revision);
    } else
      target = new RevisionTarget(url, null);
    // searched from the repository root, so that copies between trunk, branches and tags are followed
    SvnUrl searchRoot = repositoryContext.getRepositoryRoot();
    // a folder's graph also lists the changes below it
    Jobs.submit(this, new RevisionGraphBuilder(target, searchRoot, null, url, files.size() != 1, new GraphWindow(this), repositoryContext, this, this));
  }

  private void detectMoves() {
    // The default SimilarityFilter accepts moves with at least 50 percent similarity: 50 passes,
    // 49 does not. The window serves as every context of the task.
    RevisionGraphTask.create(this, new Selection(this, new SimilarityFilter(), false), this, this, this, this, this, this, this);
  }

  @Override
  public NodePaths getNodePaths() {
    // The selected Local Changes rows, as the VersionedEntry objects showLocalChanges stored.
    List paths = new ArrayList();
    TableItem[] selection = localTable.getSelection();
    for (int i = 0; i < selection.length; i++)
      paths.add(selection[i].getData());
    return new NodePaths(paths);
  }

  @Override
  public Node getNode() {
    // The working-copy root, as a StatusEntry that is not versioned, is the folder to search.
    return new Node(new StatusEntry(new EntryKey(workingCopy)), false);
  }

  // **************************************************************************
  // SelectionContext: the selected change-table rows and folder
  // **************************************************************************

  @Override
  public RepositoryContext getRepositoryContext() {
    return repositoryContext;
  }

  @Override
  public boolean isEmpty() {
    // A selected folder alone also counts, since folders are included.
    return getSelectedItems(true).isEmpty();
  }

  @Override
  public List getSelectedItems(boolean includeDirectories) {
    // Selected file rows come first, then the selected folder.
    List result = new ArrayList();
    TableItem[] files = fileTable.getSelection();
    for (int i = 0; i < files.length; i++)
      result.add(files[i].getData());
    if (includeDirectories) {
      TreeItem[] folders = folderTree.getSelection();
      for (int i = 0; i < folders.length; i++)
        result.add(folders[i].getData());
    }
    return result;
  }

  @Override
  public List getSelectedFiles(boolean includeOutsideWorkingCopy, boolean includeFiles, boolean includeDirectories) {
    List result = new ArrayList();
    for (Iterator i = getSelectedItems(includeDirectories).iterator(); i.hasNext();) {
      RevisionItem item = (RevisionItem) i.next();
      // A ChangeLeaf is kept by includeFiles, any other item by includeDirectories.
      if (item instanceof ChangeLeaf ? !includeFiles : !includeDirectories)
        continue;
      // Otherwise only items with an existing working-copy file are kept.
      if (includeOutsideWorkingCopy || getRevisionedPath(item) != null)
        result.add(item);
    }
    return result;
  }

  /** The working-copy file at the item's location, null when there is none. */
  @Override
  public RevisionedPath getRevisionedPath(RevisionItem item) {
    if (workingCopy == null)
      return null;
    // Example: with the log at .../trunk, .../trunk/src/a.c maps to src/a.c below the working
    // copy, and an item on a branch gives null.
    String relative = item.getPath().relativeTo(url);
    if (relative == null)
      return null;
    // The log's own URL maps to the working-copy folder itself.
    File file = relative.isEmpty() ? workingCopy : new File(workingCopy, relative);
    return file.exists() ? new RevisionedPath(new LocalPath(file), item.getPath()) : null;
  }

  @Override
  public ParentWindow getViewContext() {
    return this;
  }

  // **************************************************************************
  // ClientProvider and TaskOptions
  // **************************************************************************

  @Override
  public LogClient clientFor(SvnUrl url) {
    // A new client for each call.
    return new LogClient(SVNClientImpl.newInstance(), url);
  }

  @Override
  public LogClient clientFor(SvnUrl url, ProgressMonitor monitor) {
    // The monitor is ignored.
    return clientFor(url);
  }

  @Override
  public LockState getGate() {
    return lockState;
  }

  @Override
  public ProgressMonitor getProgressMonitor() {
    return this;
  }

  @Override
  public RequestContext getRequestContext() {
    return this;
  }

  @Override
  public Control getControl() {
    return this;
  }

  // **************************************************************************
  // Control: callable from any thread
  // **************************************************************************

  @Override
  public int showDialog(final Dialog dialog) {
    // After the display is gone, every dialog counts as closed.
    if (display.isDisposed())
      return Dialog.CLOSED;
    // On the GUI thread the dialog opens directly; a disposed shell gives it no parent.
    if (display.getThread() == Thread.currentThread())
      return DialogShell.open(shell.isDisposed() ? null : shell, dialog);
    final int[] answer = {Dialog.CLOSED};
    try {
      // Other threads block in syncExec until the dialog is answered; if that fails, the CLOSED
      // set above is returned.
      display.syncExec(() -> answer[0] = DialogShell.open(shell.isDisposed() ? null : shell, dialog));
    } catch (org.eclipse.swt.SWTException e) {
      // the window was closed meanwhile
    }
    return answer[0];
  }

  @Override
  public void showError(Throwable error) {
    // Falls back to the exception's simple class name when there is no message; only
    // SvnHintException supplies a hint.
    String message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
    String hint = error instanceof SvnHintException ? ((SvnHintException) error).getHint() : null;
    showDialog(new Dialog("Error", message, hint, new String[] {"OK"}, this));
  }

  @Override
  public void setActive(boolean active) {
    // Only the end of activity acts, restoring the summary from any thread.
    if (!active)
      asyncExec(() -> status.setText(summary));
  }

  @Override
  public void setProgress(final String text, final int percent) {
    // A negative percent shows the text alone; ("Reading", 40) shows "Reading (40 %)".
    asyncExec(() -> status.setText(percent >= 0 ? text + " (" + percent + " %)" : text));
  }

  private void asyncExec(Runnable runnable) {
    // Posting to a disposed display is skipped; the shell check runs later on the GUI thread,
    // since the window may close before the runnable runs.
    if (!display.isDisposed())
      display.asyncExec(() -> {
        if (!shell.isDisposed())
          runnable.run();
      });
  }
}
