package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads the fields of one persisted object: the child elements of its element. */
public final class XmlReader {
  private final Element element;

  XmlReader(Element element) {
    this.element = element;
  }

  /** The texts of the items of the field, empty when the field is missing. */
  List readTexts(String field) {
    List result = new ArrayList();
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && node.getNodeName().equals(field)) {
        for (Node item = node.getFirstChild(); item != null; item = item.getNextSibling()) {
          if (item instanceof Element)
            result.add(item.getTextContent().trim());
        }
      }
    }
    return result;
  }
}
