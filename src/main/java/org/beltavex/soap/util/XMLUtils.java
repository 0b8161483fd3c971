package org.beltavex.soap.util;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.xdsec.extension.resource.FragmentProcessorImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers shared by the server, the encoding and WS-Security.
 */
public class XMLUtils {
  private static Log log = LogFactory.getLog(XMLUtils.class.getName());

  /**
   * getElementWSUId looks for this namespace first.
   */
  public static final String NS_WSU = "http://schemas.xmlsoap.org/ws/2002/07/utility";

  /**
   * A namespace-aware DocumentBuilder.
   */
  public static DocumentBuilder getDOMBuilder() throws ParserConfigurationException {
    // Without namespace awareness, getLocalName() and getNamespaceURI() are null on parsed
    // elements, and getChildElementsByNS would match nothing.
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder();
  }

  public static Document createDocument() {
    try {
      return getDOMBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      // Only the message is carried into the unchecked exception.
      throw new IllegalStateException(e.getMessage());
    }
  }

  /**
   * @return the root element of the XML file, or null when it can't be read
   */
  public static Element getElementFromFile(String path) {
    // Any failure, such as a missing file or XML that is not well-formed, is logged with the path
    // and gives null.
    try {
      return getDOMBuilder().parse(new File(path)).getDocumentElement();
    } catch (Exception e) {
      log.error(path, e);
      return null;
    }
  }

  /**
   * The element children of a node, in order.
   */
  public static Vector getAllChildElements(Node parent) {
    // Holds the Element nodes only; text, comments and PIs are skipped.
    Vector result = new Vector();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE)
        result.add(n);
    return result;
  }

  /**
   * The element children with the namespace and local name. The result is never null and its
   * firstElement() is null when it is empty.
   */
  public static Vector getChildElementsByNS(Node parent, String nsURI, String localName) {
    // A plain Vector throws NoSuchElementException from firstElement() when it is empty. Callers
    // here rely on getting null instead.
    Vector result = new Vector() {
      public synchronized Object firstElement() {
        return isEmpty() ? null : super.firstElement();
      }
    };
    // A null parent gives the empty result, not an exception.
    if (parent == null)
      return result;
    List children = getAllChildElements(parent);
    for (int i = 0; i < children.size(); i++) {
      Element e = (Element) children.get(i);
      // A null nsURI matches only elements in no namespace.
      if (localName.equals(e.getLocalName())
          && (nsURI == null ? e.getNamespaceURI() == null : nsURI.equals(e.getNamespaceURI())))
        result.add(e);
    }
    return result;
  }

  /**
   * The element children with the tag name (qualified or local), or null when there is none.
   */
  public static Element[] getChildElements(Element parent, String tagName) {
    List result = new ArrayList();
    List children = getAllChildElements(parent);
    for (int i = 0; i < children.size(); i++) {
      Element e = (Element) children.get(i);
      // Either name may match, so "Handler" finds both <Handler> and <w:Handler>. A
      // non-namespace-aware DOM has a null local name, so only the tag name can match there.
      if (tagName.equals(e.getTagName()) || tagName.equals(e.getLocalName()))
        result.add(e);
    }
    // An empty result gives null, not an empty array, and callers test for null.
    return result.isEmpty() ? null : (Element[]) result.toArray(new Element[result.size()]);
  }

  public static Element getFirstChildElement(Element parent) {
    List children = getAllChildElements(parent);
    return children.isEmpty() ? null : (Element) children.get(0);
  }

  /**
   * The text of the element's text and CDATA children, or null when it has none.
   */
  public static String getTextValueOfElement(Element e) {
    // sb stays null until the first text or CDATA child. An element with only element children
    // gives null, while an empty CDATA section gives "".
    StringBuffer sb = null;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
        if (sb == null)
          sb = new StringBuffer();
        sb.append(n.getNodeValue());
      }
    }
    return sb == null ? null : sb.toString();
  }

  /**
   * "p:l" -> "p"; null when the name has no prefix.
   */
  public static String getPrefixFromQName(String qname) {
    int i = qname.indexOf(':');
    return i < 0 ? null : qname.substring(0, i);
  }

  /**
   * "p:l" -> "l"
   */
  public static String getLocalPartFromQName(String qname) {
    // With no colon, indexOf gives -1, so "l" returns "l" unchanged.
    return qname.substring(qname.indexOf(':') + 1);
  }

  public static String getLocalNameFromQName(String qname) {
    return getLocalPartFromQName(qname);
  }

  /**
   * The namespace that the prefix (null or "" for the default one) is bound to where the element
   * stands.
   */
  public static String getNamespaceByPrefix(Element context, String prefix) {
    // lookupNamespaceURI takes null for the default namespace, so "" is mapped to null.
    return context.lookupNamespaceURI(prefix == null || prefix.length() == 0 ? null : prefix);
  }

  public static Element getElementById(Document doc, String id) {
    return FragmentProcessorImpl.getElementById(doc, id);
  }

  /**
   * @return the element's wsu:Id, or null when it has none
   */
  public static String getElementWSUId(Element e) {
    // The namespaced form is checked first. The literal "wsu:Id" covers elements built with
    // setAttribute, which have no namespace.
    if (e.hasAttributeNS(NS_WSU, "Id"))
      return e.getAttributeNS(NS_WSU, "Id");
    return e.hasAttribute("wsu:Id") ? e.getAttribute("wsu:Id") : null;
  }

  /**
   * The node as XML text, with a declaration of the platform charset that String.getBytes() uses.
   */
  public static String nodeToString(Node node) {
    return write(node, false);
  }

  public static String nodeToPrettyString(Node node) {
    return write(node, true);
  }

  private static String write(Node node, boolean indent) {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      // The result is a String. The declared encoding only holds once the caller turns it into
      // bytes with the platform charset.
      t.setOutputProperty(OutputKeys.ENCODING, Charset.defaultCharset().name());
      if (indent) {
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        // This output key is in Xalan's namespace and sets two spaces per level.
        t.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
      }
      StringWriter out = new StringWriter();
      t.transform(new DOMSource(node), new StreamResult(out));
      return out.toString();
    } catch (Exception e) {
      // Errors are logged and give null, so callers must check the result.
      log.error(e);
      return null;
    }
  }
}
