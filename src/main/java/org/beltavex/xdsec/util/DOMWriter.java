package org.beltavex.xdsec.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Writes DOM nodes as XML text and reads XML text back into a document.
 */
public class DOMWriter {

	/**
	 * The node as XML text, namespace declarations added where needed. Only a Document gets an
	 * XML declaration, so the text of any other node can be put inside a document.
	 */
	public static String nodeToString(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Leaving out the declaration lets the text of any non-Document node be spliced into
			// another document.
			if (!(node instanceof Document))
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			// Failures become unchecked and name the node, so callers do not need a checked
			// exception.
			throw new IllegalArgumentException("cannot write node " + node.getNodeName(), e);
		}
	}

	public static Document StringToDocument(String xml, boolean namespaceAware) {
		try {
			// With namespaceAware false, the local names and namespace URIs of the parsed nodes
			// are null.
			return XMLUtils.newDocumentBuilder(namespaceAware).parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("not well-formed XML", e);
		}
	}
}
