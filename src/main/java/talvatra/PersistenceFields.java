package talvatra;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Reads and writes a field holding a list of SvnUrl, kept as the URLs' text. */
public final class PersistenceFields {
  private static final String URL = "url";

  public static void bind(XmlReader reader, String name, List urls) throws PersistenceException {
    urls.clear();
    for (Iterator i = reader.readTexts(name).iterator(); i.hasNext();)
      urls.add(new SvnUrl((String) i.next()));
  }

  public static void bind(XmlWriter writer, String name, List urls) throws PersistenceException {
    List texts = new ArrayList();
    for (Iterator i = urls.iterator(); i.hasNext();)
      texts.add(((SvnUrl) i.next()).getUrl());
    writer.writeTexts(name, URL, texts);
  }
}
