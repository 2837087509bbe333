/*
 * Stores Persistable objects as XML files and loads them back. read parses the stream with the
 * builder from XmlOptions, finds a factory in the Registry by the root element's name, creates an
 * empty object and lets it read itself from that element. Writing takes two calls: openWriter
 * builds an in-memory DOM document headed by a comment, with a root element the Registry names
 * after the object's class, and has the object fill it; write then serializes that document to a
 * file. The Registry has to map names both ways, so what openWriter names, read can make again.
 */
package talvatra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/** Reads and writes a Persistable as an XML file whose root element is named by the registry. */
public final class Persistence {
  public static InputStream openReader(File file) throws FileNotFoundException {
    return new FileInputStream(file);
  }

  public static Persistable read(InputStream input, Registry registry, XmlOptions options) throws PersistenceException {
    Element root;
    // The try-with-resources closes the caller's stream whether parsing succeeds or fails.
    try (InputStream in = input) {
      root = options.createBuilder().parse(in).getDocumentElement();
    } catch (IOException | SAXException | ParserConfigurationException e) {
      throw new PersistenceException("Could not read: " + e.getMessage(), e);
    }
    PersistableFactory factory = registry.getFactory(root.getNodeName());
    // A root element the registry has no factory for is reported as a CorruptCacheException, not
    // as a plain read failure.
    if (factory == null)
      throw new CorruptCacheException("Unknown element " + root.getNodeName());
    Persistable result = factory.create();
    result.read(new XmlReader(root));
    return result;
  }

  /** Builds the document of the object; comment heads the file. */
  public static XmlWriter openWriter(Persistable persistable, String comment, Registry registry) throws PersistenceException {
    Document document;
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new PersistenceException("Could not create a document", e);
    }
    document.appendChild(document.createComment(" " + comment + " "));
    Element root = document.createElement((String) Assert.notNull(registry.getName(persistable.getClass())));
    document.appendChild(root);
    XmlWriter writer = new XmlWriter(document, root);
    persistable.write(writer);
    return writer;
  }

  public static void write(XmlWriter writer, File file, String encoding) throws IOException, PersistenceException {
    // Missing parent folders are created first; a bare file name has no parent and skips this.
    if (file.getParentFile() != null)
      file.getParentFile().mkdirs();
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(writer.getDocument()), new StreamResult(file));
    } catch (TransformerException e) {
      // An I/O failure wrapped by the transformer is rethrown as that IOException itself; any
      // other transform error becomes a PersistenceException naming the file.
      if (e.getCause() instanceof IOException)
        throw (IOException) e.getCause();
      throw new PersistenceException("Could not write " + file, e);
    }
  }
}
