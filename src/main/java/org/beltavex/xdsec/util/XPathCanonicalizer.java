package org.beltavex.xdsec.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Canonical XML 1.0 (http://www.w3.org/TR/2001/REC-xml-c14n-20010315) of a subtree or of an
 * XPath node-set, as UTF-8 octets.
 * <p>
 * The JDK's canonicalizer takes namespace nodes only as xmlns attributes of each element, while
 * Xalan, which selects the node-sets here, gives a namespace node as the attribute that declares
 * it, which may sit on an ancestor. So in a node-set a declaring attribute stands for the
 * namespace nodes of all elements in its scope. A namespace that no attribute declares (an element
 * built in memory) belongs to each element of the set in its scope, as a serializer would declare it.
 */
public class XPathCanonicalizer {

	private static final Comparator<Attr> ATTR_ORDER = Comparator
			.comparing((Attr a) -> a.getNamespaceURI() == null ? "" : a.getNamespaceURI())
			.thenComparing(a -> a.getLocalName() == null ? a.getNodeName() : a.getLocalName());

	// nodes of the node-set, null when every node under the apex is in
	private final Set<Node> set;
	private Node apex;
	private final boolean withComments;
	private final StringBuilder out = new StringBuilder();

	private XPathCanonicalizer(Set<Node> set, boolean withComments) {
		this.set = set;
		this.withComments = withComments;
	}

	/** The nodes of the list, in document order, whatever order the list has. */
	public static byte[] serializeSubset(NodeList nodes, boolean withComments) {
		Set<Node> set = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
		Node root = null;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			set.add(node);
			if (root == null && node.getNodeType() != Node.ATTRIBUTE_NODE) {
				root = node;
				while (root.getParentNode() != null)
					root = root.getParentNode();
			}
		}
		XPathCanonicalizer c14n = new XPathCanonicalizer(set, withComments);
		if (root != null)
			c14n.walk(root, Collections.<String, String>emptyMap());
		return c14n.bytes();
	}

	/** The node with all its descendants; an element also carries the namespaces of its ancestors. */
	public static byte[] serializeSubset(Node node, boolean withComments) {
		XPathCanonicalizer c14n = new XPathCanonicalizer(null, withComments);
		c14n.apex = node;
		c14n.walk(node, Collections.<String, String>emptyMap());
		return c14n.bytes();
	}

	public static byte[] serializeAll(Document doc, boolean withComments) {
		return serializeSubset(doc, withComments);
	}

	private byte[] bytes() {
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	private boolean in(Node node) {
		return set == null || set.contains(node);
	}

	// rendered: the namespaces (prefix, "" for the default, to URI) of the nearest output ancestor
	private void walk(Node node, Map<String, String> rendered) {
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			boolean afterRoot = false;
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					walk(child, rendered);
					afterRoot = true;
				} else if (in(child) && (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
						|| child.getNodeType() == Node.COMMENT_NODE && withComments)) {
					int start = out.length();
					walk(child, rendered);
					if (out.length() > start)
						out.insert(afterRoot ? start : out.length(), '\n');
				}
			}
			break;
		case Node.ELEMENT_NODE:
			element((Element) node, rendered);
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			// XPath sees adjacent text nodes as one, which Xalan gives as the first of them
			Node first = node;
			while (isText(first.getPreviousSibling()))
				first = first.getPreviousSibling();
			if (in(first) || in(node))
				escape(node.getNodeValue(), false);
			break;
		case Node.COMMENT_NODE:
			if (withComments && in(node))
				out.append("<!--").append(node.getNodeValue()).append("-->");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			if (in(node)) {
				String data = node.getNodeValue();
				out.append("<?").append(node.getNodeName());
				if (data != null && data.length() > 0)
					out.append(' ').append(data);
				out.append("?>");
			}
			break;
		case Node.ENTITY_REFERENCE_NODE:
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				walk(child, rendered);
			break;
		default:
			break;
		}
	}

	private void element(Element e, Map<String, String> rendered) {
		boolean visible = in(e);
		Map<String, String> namespaces = rendered;
		if (visible) {
			namespaces = namespaces(e);
			out.append('<').append(e.getNodeName());
			if (!namespaces.containsKey("") && rendered.containsKey(""))
				out.append(" xmlns=\"\"");
			for (Map.Entry<String, String> ns : namespaces.entrySet()) {
				if (ns.getValue().equals(rendered.get(ns.getKey())))
					continue;
				out.append(ns.getKey().length() == 0 ? " xmlns" : " xmlns:" + ns.getKey()).append("=\"");
				escape(ns.getValue(), true);
				out.append('"');
			}
			List<Attr> attrs = new ArrayList<Attr>();
			NamedNodeMap map = e.getAttributes();
			for (int i = 0; i < map.getLength(); i++) {
				Attr attr = (Attr) map.item(i);
				if (!isNamespaceDecl(attr) && in(attr))
					attrs.add(attr);
			}
			// the xml:* attributes of the ancestors left out, which e would inherit
			for (Node n = e.getParentNode(); n instanceof Element && (set == null ? e == apex : !in(n)); n = n.getParentNode()) {
				NamedNodeMap inherited = n.getAttributes();
				for (int i = 0; i < inherited.getLength(); i++) {
					Attr attr = (Attr) inherited.item(i);
					if (attr.getNodeName().startsWith("xml:") && !hasAttr(attrs, attr.getNodeName()))
						attrs.add(attr);
				}
			}
			attrs.sort(ATTR_ORDER);
			for (Attr attr : attrs) {
				out.append(' ').append(attr.getNodeName()).append("=\"");
				escape(attr.getValue(), true);
				out.append('"');
			}
			out.append('>');
		}
		for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling())
			walk(child, namespaces);
		if (visible)
			out.append("</").append(e.getNodeName()).append('>');
	}

	/** The namespace nodes of e that are in the node-set, sorted by prefix, the default first. */
	private Map<String, String> namespaces(Element e) {
		Map<String, String> uris = new HashMap<String, String>();
		Map<String, Boolean> inSet = new HashMap<String, Boolean>();
		for (Node n = e; n instanceof Element; n = n.getParentNode()) {
			NamedNodeMap map = n.getAttributes();
			for (int i = 0; i < map.getLength(); i++) {
				Attr attr = (Attr) map.item(i);
				if (isNamespaceDecl(attr)) {
					String name = attr.getNodeName();
					String prefix = name.length() > 5 ? name.substring(6) : "";
					if (!uris.containsKey(prefix)) {
						uris.put(prefix, attr.getValue());
						inSet.put(prefix, in(attr));
					}
				}
			}
			bind(uris, inSet, n.getPrefix(), n.getNamespaceURI());
			for (int i = 0; i < map.getLength(); i++) {
				Node attr = map.item(i);
				if (attr.getPrefix() != null && !isNamespaceDecl((Attr) attr))
					bind(uris, inSet, attr.getPrefix(), attr.getNamespaceURI());
			}
		}
		Map<String, String> result = new TreeMap<String, String>();
		for (Map.Entry<String, String> ns : uris.entrySet()) {
			String prefix = ns.getKey();
			if (inSet.get(prefix) && !"xml".equals(prefix) && ns.getValue().length() > 0)
				result.put(prefix, ns.getValue());
		}
		return result;
	}

	// a namespace in use that no attribute declares
	private static void bind(Map<String, String> uris, Map<String, Boolean> inSet, String prefix, String uri) {
		if (prefix == null)
			prefix = "";
		if (uri != null && !uris.containsKey(prefix)) {
			uris.put(prefix, uri);
			inSet.put(prefix, Boolean.TRUE);
		}
	}

	private static boolean hasAttr(List<Attr> attrs, String name) {
		for (Attr attr : attrs)
			if (attr.getNodeName().equals(name))
				return true;
		return false;
	}

	private static boolean isText(Node node) {
		return node != null && (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE);
	}

	private static boolean isNamespaceDecl(Attr attr) {
		String name = attr.getNodeName();
		return name.equals("xmlns") || name.startsWith("xmlns:");
	}

	private void escape(String text, boolean inAttr) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append(inAttr ? ">" : "&gt;"); break;
			case '"': out.append(inAttr ? "&quot;" : "\""); break;
			case '\t': out.append(inAttr ? "&#x9;" : "\t"); break;
			case '\n': out.append(inAttr ? "&#xA;" : "\n"); break;
			case '\r': out.append("&#xD;"); break;
			default: out.append(c);
			}
		}
	}
}
