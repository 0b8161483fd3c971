package org.beltavex.xdsec.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM helpers of the XML security library: element building and lookup in the XML Signature
 * and XML Encryption namespaces, canonicalization and node-set building.
 */
public class XMLUtils {

	/** A parser that reads no external DTD or entity. */
	static DocumentBuilder newDocumentBuilder(boolean namespaceAware) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newDocumentBuilder();
	}

	/** Parses the stream and selects the nodes of the XPath expression from its document. */
	public static NodeList buildNodeSetFromStream(InputStream in, String xpath)
			throws IOException, SAXException, ParserConfigurationException, TransformerException {
		Document doc = newDocumentBuilder(true).parse(in);
		return XPathAPI.selectNodeList(doc, xpath);
	}

	public static byte[] canonicalizeNode(Node node, boolean withComments) {
		return XPathCanonicalizer.serializeSubset(node, withComments);
	}

	public static byte[] canonicalizeNodeList(NodeList nodes, boolean withComments) {
		return XPathCanonicalizer.serializeSubset(nodes, withComments);
	}

	/** An element that declares prefix for the XML Signature namespace, to resolve XPath prefixes. */
	public static Element createDSctx(Document doc, String prefix) {
		return createXSecCtx(doc, prefix, Constant.NS_XMLDSIG_NAME);
	}

	/** An element that declares prefix for ns, to resolve XPath prefixes. */
	public static Element createXSecCtx(Document doc, String prefix, String ns) {
		Element ctx = doc.createElementNS(null, "namespaceContext");
		ctx.setAttributeNS(Constant.NS_XMLNS_NAME, Constant.NS_XMLNS + ":" + prefix, ns);
		return ctx;
	}

	public static Element createElementInSignatureSpace(Document doc, String localName) {
		return doc.createElementNS(Constant.NS_XMLDSIG_NAME, Constant.PREFIX_SIGNATURE + ":" + localName);
	}

	public static Element createElementInEncryptionSpace(Document doc, String localName) {
		return doc.createElementNS(Constant.NS_XMLENC_NAME, Constant.PREFIX_ENCRYPTION + ":" + localName);
	}

	public static Element createTextElementInSig(Document doc, String localName, String text) {
		Element el = createElementInSignatureSpace(doc, localName);
		el.appendChild(doc.createTextNode(text));
		return el;
	}

	public static Element createTextElementInEnc(Document doc, String localName, String text) {
		Element el = createElementInEncryptionSpace(doc, localName);
		el.appendChild(doc.createTextNode(text));
		return el;
	}

	/** The first child element of parent in the XML Signature namespace with that local name. */
	public static Element getElementInXMLSigNS(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && isXmldsig(n.getNamespaceURI())
					&& localName.equals(n.getLocalName()))
				return (Element) n;
		}
		return null;
	}

	/** The first child element of parent with that local name, whatever its namespace. */
	public static Element getFirstChildElementNamed(Element parent, String localName) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()))
				return (Element) n;
		}
		return null;
	}

	/** The text of the element's text children, null when it has none. */
	public static String getTextValueOfElement(Element el) {
		StringBuilder text = null;
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (text == null)
					text = new StringBuilder();
				text.append(n.getNodeValue());
			}
		}
		return text == null ? null : text.toString();
	}

	public static void setTextValue(Element el, String text) {
		removeChildNodes(el);
		el.appendChild(el.getOwnerDocument().createTextNode(text));
	}

	public static void removeChildNodes(Element el) {
		while (el.getFirstChild() != null)
			el.removeChild(el.getFirstChild());
	}

	/** The Base64-decoded text of the element. */
	public static byte[] getBytesFromElement(Element el) {
		return JavaUtils.Base64Decode(getTextValueOfElement(el));
	}

	public static Node getFirstChild2(Node node) {
		return node.getFirstChild();
	}

	public static Node getNextSibling2(Node node) {
		return node.getNextSibling();
	}

	public static String getNamespace(Element el) {
		return el.getNamespaceURI();
	}

	public static String getLocalPart(Element el) {
		return el.getLocalName();
	}

	public static boolean isXmldsig(String ns) {
		return Constant.NS_XMLDSIG_NAME.equals(ns);
	}
}
