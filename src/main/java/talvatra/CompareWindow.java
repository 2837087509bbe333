/*
 * Builds one text of unified diffs and shows it in a dialog with a single Close button. For a
 * FileCompareRequest it first diffs the local file against the revision, the working copy on the
 * left when isWorkingCopyLeft, then diffs each DiffPair from older to newer. Texts come from the
 * ContentSource or from disk, and the dialog's message counts the compared files.
 */
package talvatra;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import com.github.difflib.DiffUtils;
import com.github.difflib.UnifiedDiffUtils;
import com.github.difflib.patch.Patch;
import org.apache.subversion.javahl.SubversionException;

/** The program's compare window: one dialog holding a unified diff for each file of a request. */
public final class CompareWindow implements RequestProcessor {
  /**
   * Unchanged lines shown around each change in a hunk.
   */
  private static final int CONTEXT_LINES = 3;

  private final ContentSource contentSource;
  private final ParentWindow window;

  public CompareWindow(ContentSource contentSource, ParentWindow window) {
    this.contentSource = contentSource;
    this.window = window;
  }

  @Override
  public void process(CompareRequest request) {
    StringBuilder diffs = new StringBuilder();
    int files = request.getPairs().size();
    if (request instanceof FileCompareRequest) {
      FileCompareRequest fileRequest = (FileCompareRequest) request;
      String revisionLabel = label(fileRequest.getRevision());
      String revisionText = read(fileRequest.getRevision());
      String fileLabel = fileRequest.getFile().toString();
      String fileText = read(fileRequest.getFile());
      if (fileRequest.isWorkingCopyLeft())
        appendDiff(diffs, fileLabel, fileText, revisionLabel, revisionText);
      else
        appendDiff(diffs, revisionLabel, revisionText, fileLabel, fileText);
      // The local file counts as one more file beside the pairs, e.g. two pairs plus the file
      // gives 3 files compared.
      files++;
    }
    for (Iterator i = request.getPairs().iterator(); i.hasNext();) {
      DiffPair pair = (DiffPair) i.next();
      appendDiff(diffs, label(pair.getOlder()), read(pair.getOlder()), label(pair.getNewer()), read(pair.getNewer()));
    }
    new Dialog(request.getTitle(), files == 1 ? "1 file compared" : files + " files compared", diffs.toString(),
               new String[] {"Close"}, window).open();
  }

  private static void appendDiff(StringBuilder diffs, String olderLabel, String olderText, String newerLabel, String newerText) {
    // lines() drops the line ends, so texts that differ only in CRLF against LF show no
    // differences.
    List older = olderText.lines().collect(Collectors.toList());
    List newer = newerText.lines().collect(Collectors.toList());
    Patch patch = DiffUtils.diff(older, newer);
    // An unchanged pair still gets its header and a no-differences line, so every file appears in
    // the text.
    if (patch.getDeltas().isEmpty()) {
      diffs.append("--- ").append(olderLabel).append("\n+++ ").append(newerLabel).append("\n(no differences)\n\n");
      return;
    }
    for (Iterator i = UnifiedDiffUtils.generateUnifiedDiff(olderLabel, newerLabel, older, patch, CONTEXT_LINES).iterator(); i.hasNext();)
      diffs.append(i.next()).append('\n');
    diffs.append('\n');
  }

  private static String label(PathRevision file) {
    return file.getPath().getDisplayString() + "@" + file.getRevision();
  }

  /** Empty where the file did not exist, as on the older side of an added file. */
  private String read(PathRevision file) {
    try {
      return contentSource.getText(file);
    } catch (SubversionException e) {
      // A PATH_NOT_FOUND or CANCELLED error reads as empty text; any other Subversion error
      // becomes a CacheAccessException.
      if (CacheAccessException.isIgnorable(e))
        return "";
      throw new CacheAccessException(e.getMessage());
    }
  }

  /**
   * A missing local file, or a directory, reads as empty; the bytes are decoded as UTF-8.
   */
  private static String read(LocalPath file) {
    if (!file.getFile().isFile())
      return "";
    try {
      return new String(Files.readAllBytes(file.getFile().toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
