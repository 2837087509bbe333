package talvatra;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.helpers.DefaultHandler;

/** How persisted XML is parsed. */
public final class XmlOptions {
  private final boolean allowDoctype;

  private XmlOptions(boolean allowDoctype) {
    this.allowDoctype = allowDoctype;
  }

  /** No DOCTYPE and no external entities: the files are written by the program itself. */
  public static XmlOptions defaults() {
    return new XmlOptions(false);
  }

  DocumentBuilder createBuilder() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", !allowDoctype);
    factory.setExpandEntityReferences(false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    // parse errors arrive as exceptions only, not also on standard error
    builder.setErrorHandler(new DefaultHandler());
    return builder;
  }
}
