/*
 * Renders a Dialog as an application-modal SWT shell, top to bottom: the wrapped message, a table
 * when columns are set, monospace detail text when it is not empty, then one row of buttons. show
 * spins its own event loop until the shell is disposed and returns the answer the pressed button's
 * listener stored, or CLOSED if the shell was closed another way.
 */
package talvatra;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/** The one modal shell that renders any Dialog; runs on the GUI thread. */
final class DialogShell {
  /**
   * Each open uses a fresh instance, so an earlier answer never carries over.
   */
  private int answer = Dialog.CLOSED;

  /** The answer for the button pressed, Dialog.CLOSED when the shell is closed. */
  static int open(Shell parent, Dialog dialog) {
    return new DialogShell().show(parent, dialog);
  }

  private int show(Shell parent, Dialog dialog) {
    // With no parent, Display.getCurrent needs the calling thread to be the GUI thread.
    Display display = parent != null ? parent.getDisplay() : Display.getCurrent();
    Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL)
                                 : new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
    shell.setText(dialog.getTitle() != null ? dialog.getTitle() : Dialogs.getDefaultIcon());
    shell.setLayout(new GridLayout(1, false));
    Font monospace = null;

    if (dialog.getMessage() != null) {
      Label message = new Label(shell, SWT.WRAP);
      message.setText(dialog.getMessage());
      GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
      // Capped at 600 pixels so long messages wrap rather than widen the shell.
      data.widthHint = Math.min(600, message.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
      message.setLayoutData(data);
    }

    String[] columns = dialog.getColumns();
    if (columns != null) {
      Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      for (int i = 0; i < columns.length; i++)
        new TableColumn(table, SWT.LEFT).setText(columns[i]);
      for (Iterator i = dialog.getRows().iterator(); i.hasNext();)
        new TableItem(table, SWT.NONE).setText((String[]) i.next());
      for (int i = 0; i < columns.length; i++)
        table.getColumn(i).pack();
      GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
      // Two item heights more than the rows, kept between 80 and 400; e.g. 3 rows of 20 px give 20
      // * 5 = 100.
      data.heightHint = Math.min(400, Math.max(80, table.getItemHeight() * (dialog.getRows().size() + 2)));
      table.setLayoutData(data);
    }

    String detail = dialog.getDetail();
    if (detail != null && !detail.isEmpty()) {
      // notes, hints and diffs alike: monospace, wrapped, scrollable
      Text text = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
      // Disposed after the event loop ends, since an SWT font is not freed with its widget.
      monospace = new Font(display, "Monospace", 10, SWT.NORMAL);
      text.setFont(monospace);
      text.setText(detail);
      GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
      data.widthHint = Math.max(450, Math.min(900, text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x));
      // Height is measured at the chosen width, so wrapped lines count, then capped at 500.
      data.heightHint = Math.min(500, text.computeSize(data.widthHint, SWT.DEFAULT).y);
      text.setLayoutData(data);
    }

    String[] labels = dialog.getButtons();
    Composite buttons = new Composite(shell, SWT.NONE);
    buttons.setLayout(new GridLayout(labels.length, true));
    buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
    for (int i = 0; i < labels.length; i++) {
      final int index = i;
      Button button = new Button(buttons, SWT.PUSH);
      button.setText(labels[i]);
      button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      button.addListener(SWT.Selection, e -> {
        // Button index 1 gives SECOND, as 2 << 1 = 4.
        answer = Dialog.answerOf(index);
        shell.close();
      });
      if (i == 0)
        shell.setDefaultButton(button);
    }

    shell.pack();
    if (parent != null) {
      Point size = shell.getSize();
      Rectangle bounds = parent.getBounds();
      // Centred across and a third of the way down; a shell larger than the parent lines up with
      // the parent's top-left corner.
      shell.setLocation(bounds.x + Math.max(0, (bounds.width - size.x) / 2), bounds.y + Math.max(0, (bounds.height - size.y) / 3));
    }
    shell.open();
    // Blocks here while still dispatching events; a button or the window's close control ends it
    // by disposing the shell.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
    if (monospace != null)
      monospace.dispose();
    return answer;
  }
}
