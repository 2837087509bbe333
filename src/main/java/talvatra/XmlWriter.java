/*
 * Appends a persisted object's fields to its DOM element: each list field becomes one element
 * named after the field, holding one child element per text.
 */
package talvatra;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Writes the fields of one persisted object as child elements of its element. */
public final class XmlWriter {
  private final Document document;
  private final Element element;

  XmlWriter(Document document, Element element) {
    this.document = document;
    this.element = element;
  }

  Document getDocument() {
    return document;
  }

  /**
   * An empty list still writes an empty field element, which the reader reads back as an empty
   * list; each item must be a String, or the cast fails.
   */
  void writeTexts(String field, String itemName, List texts) {
    Element fieldElement = document.createElement(field);
    for (Iterator i = texts.iterator(); i.hasNext();) {
      Element item = document.createElement(itemName);
      item.setTextContent((String) i.next());
      fieldElement.appendChild(item);
    }
    element.appendChild(fieldElement);
  }
}
