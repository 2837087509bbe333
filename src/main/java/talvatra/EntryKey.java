package talvatra;

import java.io.File;

/** A local file of a working copy, equal by its absolute path. */
public final class EntryKey
{
  private final File file;

  public EntryKey(File file)
  {
    this.file = file.getAbsoluteFile();
  }

  public File getFile()
  {
    return file;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof EntryKey && file.equals(((EntryKey) o).file);
  }

  @Override
  public int hashCode()
  {
    return file.hashCode();
  }

  @Override
  public String toString()
  {
    return file.getPath();
  }
}
