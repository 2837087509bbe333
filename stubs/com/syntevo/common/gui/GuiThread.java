// Stand-in: a small replacement for the maker's common GUI library, written from its callers in this project.
package com.syntevo.common.gui;

import org.eclipse.swt.widgets.Display;

/** Runs work on the SWT GUI thread once the program has one, else at once. */
public final class GuiThread
{
  private static volatile Display display;

  /** The program calls this with its display when it starts. */
  public static void setDisplay(Display value)
  {
    display = value;
  }

  public static void invokeLater(Runnable runnable)
  {
    // Display is only touched once the program set one, so no SWT code runs without a window.
    Display current = display;
    if (current != null && !current.isDisposed())
    {
      current.asyncExec(runnable);
    }
    else
    {
      runnable.run();
    }
  }
}
