/*
 * A Xerces namespace-aware DOM element that also implements the SAAJ SOAPElement and
 * SOAPBodyElement contracts, so its children, text and attributes are ordinary nodes of the owning
 * document. Its iterators share one look-ahead pattern: hasNext caches a candidate in next, next()
 * moves it to last, and remove() acts on last. They are layered: getChildElements walks every
 * child node, _getChildElements keeps only SOAPElement children, and getChildElements(Name) keeps
 * those whose name matches. Namespace lookups climb the parent chain through xmlns attributes, and
 * envelope prefix and URI are read from the document's root element.
 */
package org.beltavex.soap.message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.beltavex.soap.util.i18n.Message;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * implementation of javax.xml.soap.SOAPElement
 * 
 */
public class ElementImpl extends ElementNSImpl implements SOAPElement, SOAPBodyElement {
	
	/**
	 * The prefix is not passed separately; the DOM element takes it from the qualified name, so a
	 * Name with prefix "ns1" and local name "a" yields an element named "ns1:a".
	 */
	public ElementImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name.getURI(), name.getQualifiedName(), name.getLocalName());
	}
	
	/**
	 * The child is created by the owner document, cast to SOAPElement and appended as the last
	 * child.
	 */
	private final SOAPElement _addElement(String uri, String qName) {
		SOAPElement child = (SOAPElement) getOwnerDocument().createElementNS(uri, qName);
		super.appendChild(child);
		return child;
	}
	
	/**
	 * Returns a live view over this element's attributes, keeping only namespace declarations when
	 * getNSAttrs is true and only the other attributes otherwise.
	 */
	private final Iterator _getAttrNodes(final boolean getNSAttrs) {
		final NamedNodeMap attrs = getAttributes();
		return new Iterator() {
			private int index = 0;
			private Attr last, next;
			// Scans forward from index and leaves index one past the accepted attribute, so the
			// next scan resumes after it.
			private boolean findNext() {
				int length = attrs.getLength();
				Attr attr = null;
				while (index < length) {
					attr = (Attr) attrs.item(index);
					if (getNSAttrs) { //get namespace attribute
						if (isNSAttr(attr)) {
							next = attr;
							index++;
							return true;
						}
					} else { //get non-namespace attribute
						if (!isNSAttr(attr)) {
							next = attr;
							index++;
							return true;
						}
					}
					index++;
				}
				return false;
			}
			
			public boolean hasNext() {
				return null != next ? true : findNext();
			}

			public Object next() {
				if (!hasNext())
					throw new NoSuchElementException();
				last = next;
				next = null;
				return last;
			}

			// The attribute map shrinks by one when last goes, so index is stepped back to keep
			// pointing at the same unread attribute; with attributes [a, b, c], reading a leaves
			// index 1, and removing a shifts b to 0 and sets index to 0.
			public void remove() {
				if (null == last)
					throw new IllegalStateException(Message.getMessage("SAAJ_E_ITERATOR_REMOVE"));
				removeAttributeNode(last);
				index --;
				last = null;
			}
		};
	}
	
	/**
	 * Wraps getChildElements and skips every child that is not a SOAPElement, such as text and
	 * comment nodes.
	 */
	final Iterator _getChildElements() {
		return new Iterator() {
			private Iterator childNodes = ElementImpl.this.getChildElements();
			private SOAPElement last;
			private SOAPElement next;
			
			private boolean findNext() {
				Object child = null;
				while (true) {
					if (!childNodes.hasNext())
						return false;
					child = childNodes.next();
					if (child instanceof SOAPElement) {
						next = (SOAPElement) child;
						return true;
					}
				}
			}

			public boolean hasNext() {
				return null != next ? true : findNext();
			}

			public Object next() {
				if (!hasNext())
					throw new NoSuchElementException();
				last = next;
				next = null;
				return last;
			}

			public void remove() {
				if (null == last)
					throw new IllegalStateException(Message.getMessage("SAAJ_E_ITERATOR_REMOVE"));
				// After a look-ahead the inner iterator has passed last, so last is removed itself.
				if (null != next) {
					ElementImpl.this.removeChild(last);
					// Rebuilding the inner iterator and advancing it until it returns next puts it
					// back where it stood, so the following findNext resumes after next.
					childNodes = ElementImpl.this.getChildElements();
					while (childNodes.next() != next) ;
				} else if (childNodes.hasNext()) {
					// With nothing cached, the inner iterator's most recent node is last itself,
					// so its own remove keeps its index in step.
					childNodes.remove();
				} else {
					ElementImpl.this.removeChild(last);
				}
				last = null;
			}
		};
	}
	
	/**
	 * Returns null when no child element matches name.
	 */
	protected final SOAPElement _getFirstChildElement(Name name) {
		Iterator iter = getChildElements(name);
		return iter.hasNext() ? (SOAPElement) iter.next() : null;
	}
	
	/**
	 * Without a root element the default "SOAP-ENV" is used; a root element without a prefix
	 * yields null.
	 */
	protected final String _getSOAPEnvPrefix() {
		Element env = getOwnerDocument().getDocumentElement();
		return null == env ? "SOAP-ENV" : env.getPrefix();
	}
	
	/**
	 * Falls back to the SOAP 1.1 envelope namespace only while the document has no root element.
	 */
	private final String _getSOAPEnvURI() {
		Element env = getOwnerDocument().getDocumentElement();
		return null == env ? "http://schemas.xmlsoap.org/soap/envelope/" : env.getNamespaceURI();
	}
	
	/**
	 * Collects the declared prefixes here and then in each ancestor; the set drops duplicates, and
	 * every parent must be an ElementImpl for the cast to hold.
	 */
	private final void _getVisibleNamespacePrefixes(Set set) {
		Iterator iter = getNamespacePrefixes();
		while (iter.hasNext()) {
			set.add(iter.next());
		}
		ElementImpl parent = (ElementImpl) getParentElement();
		if (null != parent)
			parent._getVisibleNamespacePrefixes(set);
	}
	
	/**
	 * Attributes are copied as clones, while children are moved: appendChild detaches each node
	 * from oldEle, so the loop always takes the new first child until none is left. oldEle must
	 * have a parent for the final swap.
	 */
	public static final void _replaceWith(SOAPElement oldEle, SOAPElement newEle) {
		//copy attributes
		NamedNodeMap attrs = oldEle.getAttributes();
		int attrCount = attrs.getLength();
		for (int i = 0; i < attrCount; i++) 
			newEle.setAttributeNodeNS((Attr) attrs.item(i).cloneNode(false));
		// move all child nodes to new element
		while (oldEle.getFirstChild() != null)
			newEle.appendChild(oldEle.getFirstChild());
		// replace old element with new element
		Node parent = oldEle.getParentNode();
		parent.replaceChild(newEle, oldEle);
	}

	public final SOAPElement addAttribute(Name name, String value) throws SOAPException {
		String uri = name.getURI();
		String qName = name.getQualifiedName();
		setAttributeNS(uri, qName, value);
		return this;
	}

	/**
	 * An element from another document is deep-imported, and the copy, not the argument, is
	 * appended and returned.
	 */
	public final SOAPElement addChildElement(SOAPElement element) throws SOAPException {
		Document document = getOwnerDocument();
		Document oldDocument = element.getOwnerDocument();
		if (oldDocument != document) {
			return (SOAPElement) appendChild(document.importNode(element, true));
		} else {
			return (SOAPElement) appendChild(element);
		}
	}

	public final SOAPElement addChildElement(String localName, String prefix, String uri) throws SOAPException {
		// The qualified name is built as prefix:localName; a null or empty prefix gives localName.
		return _addElement(uri, null == prefix || 0 == prefix.length() ? localName : prefix + ':' + localName);
	}

	/**
	 * The prefix is resolved through this element and its ancestors; an undeclared prefix fails
	 * with a SOAPException instead of creating an element.
	 */
	public final SOAPElement addChildElement(String localName, String prefix) throws SOAPException {
		String uri = getNamespaceURI(prefix);
		if (null == uri)
			throw new SOAPException(Message.getMessage("SAAJ_E_ELE_UNABLE_LOCATE_NS", prefix));
		return addChildElement(localName, prefix, uri);
	}

	/**
	 * The child gets no namespace.
	 */
	public final SOAPElement addChildElement(String localName) throws SOAPException {
		return _addElement(null, localName);
	}

	public final SOAPElement addChildElement(Name name) throws SOAPException {
		return _addElement(name.getURI(), name.getQualifiedName());
	}

	public final SOAPElement addNamespaceDeclaration(String prefix, String uri) throws SOAPException {
		// A null or empty prefix declares the default namespace; for example ("ns1", "urn:a") sets
		// xmlns:ns1="urn:a".
		if (null == prefix || 0 >= prefix.length()) { // set default namespace
			setAttributeNS(Constants.XMLNS_URI, "xmlns", uri);
		} else { // set namespace to the prefix
			setAttributeNS(Constants.XMLNS_URI, "xmlns:" + prefix, uri);
		}
		return this;
	}

	public final SOAPElement addTextNode(String text) throws SOAPException {
		appendChild(getOwnerDocument().createTextNode(text));
		return this;
	}

	public final void detachNode() {
		Node parent = getParentNode();
		if (null != parent)
			parent.removeChild(this);
	}

	/**
	 * Exposes only the non-namespace attributes, each returned as a new NameImpl built from the
	 * attribute's qualified name and namespace URI.
	 */
	public final Iterator getAllAttributes() {
		return new Iterator() {
			Iterator eachAttr = _getAttrNodes(false);
			public boolean hasNext() {
				return eachAttr.hasNext();
			}

			public Object next() {
				Attr attr = (Attr) eachAttr.next();
				return new NameImpl(attr.getName(), attr.getNamespaceURI());
			}

			public void remove() {
				eachAttr.remove();
			}
		};
	}

	/**
	 * Lookup is by namespace URI and local name, so the Name's prefix plays no part.
	 */
	public final String getAttributeValue(Name name) {
		String uri = name.getURI();
		String localName = name.getLocalName();
		return getAttributeNS(uri, localName);
	}

	public final Iterator getChildElements(final Name name) {
		return new Iterator() {
			private Iterator childEles = _getChildElements();
			private SOAPElement last;
			private SOAPElement next;
			
			private boolean findNext() {
				Object child = null;
				while (true) {
					if (!childEles.hasNext())
						return false;
					child = childEles.next();
					// Each candidate is compared with its freshly built element name, so equality
					// follows NameImpl's equals.
					if (((SOAPElement) child).getElementName().equals(name)) {
						next = (SOAPElement) child;
						return true;
					}
				}
			}

			public boolean hasNext() {
				return null != next ? true : findNext();
			}

			public Object next() {
				if (!hasNext())
					throw new NoSuchElementException();
				last = next;
				next = null;
				return last;
			}

			public void remove() {
				if (null == last)
					throw new IllegalStateException(Message.getMessage("SAAJ_E_ITERATOR_REMOVE"));
				// After a look-ahead the inner iterator has passed last, so last is removed itself.
				if (null != next) {
					ElementImpl.this.removeChild(last);
					childEles = _getChildElements();
					while (childEles.next() != next) ;
				} else if (childEles.hasNext()) {
					childEles.remove();
				} else {
					ElementImpl.this.removeChild(last);
				}
				last = null;
			}
		};
	}

	/**
	 * Unlike its name suggests, this walks every child node, including text, over the live child
	 * list.
	 */
	public final Iterator getChildElements() {
		return new Iterator() {
			private NodeList children = ElementImpl.this.getChildNodes();
			private int index = 0;
			private Node last, next;
			
			private boolean findNext() {
				if (index < children.getLength()) {
					// index already points past next here, which is why remove can step it back
					// even after a look-ahead.
					next = children.item(index ++);
					return true;
				}
				return false;
			}
			
			public boolean hasNext() {
				return null != next ? true : findNext();
			}

			public Object next() {
				if (!hasNext())
					throw new NoSuchElementException();
				last = next;
				next = null;
				return last;
			}

			public void remove() {
				if (null == last)
					throw new IllegalStateException(Message.getMessage("SAAJ_E_ITERATOR_REMOVE"));
				// Removal shifts later children down one place in the live list, and index is
				// decremented to match.
				removeChild(last);
				index --;
				last = null;
			}
		};
	}

	public final Name getElementName() {
		return new NameImpl(getLocalName(), getPrefix(), getNamespaceURI());
	}

	/**
	 * Reads the encodingStyle attribute in the envelope namespace, without regard to prefix.
	 */
	public final String getEncodingStyle() {
		return getAttributeNS(_getSOAPEnvURI(), "encodingStyle");
	}
	
	/**
	 * Yields Constants.EMPTY_STRING for the default-namespace declaration and the local name for a
	 * prefixed one, so xmlns:ns1 yields "ns1".
	 */
	public final Iterator getNamespacePrefixes() {
		return new Iterator() {
			private Iterator eachNSAttr = _getAttrNodes(true);
			public boolean hasNext() {
				return eachNSAttr.hasNext();
			}

			public Object next() {
				Attr attr = (Attr) eachNSAttr.next();
				String prefix = attr.getPrefix();
				String localName = attr.getLocalName();
				return null == prefix ? Constants.EMPTY_STRING : localName;
			}

			public void remove() {
				eachNSAttr.remove();
			}
		};
	}

	/**
	 * A prefix equal to Constants.NS_PREFIX maps straight to Constants.XMLNS_URI; otherwise the
	 * declaring attribute is sought here first and then in each ancestor, and null means no
	 * element up to the root declares it.
	 */
	public final String getNamespaceURI(String prefix) {
		if (Constants.NS_PREFIX.equals(prefix))
			return Constants.XMLNS_URI;
		// A null or empty prefix looks up the default-namespace declaration; "ns1" looks up the
		// attribute named NS_PREFIX followed by ":ns1".
		String attrQName = (null != prefix && 0 != prefix.length()) ? Constants.NS_PREFIX + ':' + prefix : Constants.NS_PREFIX;
		Attr attr = getAttributeNode(attrQName);
		if (null != attr)
			return attr.getNodeValue();
		SOAPElement parent = getParentElement();
		if (null != parent)
			return parent.getNamespaceURI(prefix);
		else
			return null;
	}

	/**
	 * The document node is not an element, so the root element reports no parent.
	 */
	public final SOAPElement getParentElement() {
		Node parentNode = getParentNode();
		if (null != parentNode && parentNode.getNodeType() != Node.DOCUMENT_NODE)
			return (SOAPElement) parentNode;
		return null;
	}

	/**
	 * normalize merges adjacent text nodes first, so the first Text child holds all of its run;
	 * the result is null when there is no Text child.
	 */
	public final String getValue() {
		normalize();
		Iterator iter = getChildElements();
		while (iter.hasNext()) {
			Node n = (Node) iter.next();
			if (n instanceof Text)
				return n.getNodeValue();
		}
		return null;
	}

	/**
	 * Covers this element and all its ancestors in no fixed order.
	 */
	public final Iterator getVisibleNamespacePrefixes() {
		Set set = new HashSet();
		this._getVisibleNamespacePrefixes(set);
		return set.iterator();
	}
	
	/**
	 * Accepts attributes with prefix "xmlns" and the unprefixed "xmlns" attribute.
	 */
	private static final boolean isNSAttr(Attr attr) {
		String prefix = attr.getPrefix();
		String name = attr.getName();
		if(!("xmlns".equals(prefix) || (null == prefix && "xmlns".equals(name))))
			return false;
		return true;
	}

	public final void recycleNode() {
		detachNode();
	}

	/**
	 * Matches by namespace URI and local name, and reports whether an attribute was found and
	 * removed.
	 */
	public final boolean removeAttribute(Name name) {
		Attr attr = getAttributeNodeNS(name.getURI(), name.getLocalName());
		if (null == attr)
			return false;
		removeAttributeNode(attr);
		return true;
	}
	
	/**
	 * Removes every child node, text included, one at a time through the iterator's remove.
	 */
	public final void removeContents() {
		Iterator iter = getChildElements();
		while (iter.hasNext()) {
			iter.next();
			iter.remove();
		}
	}
	
	/**
	 * Only this element's own declaration is removed; declarations on ancestors stay in force.
	 */
	public final boolean removeNamespaceDeclaration(String prefix) {
		String attrQName = (null != prefix && 0 != prefix.length()) ? Constants.NS_PREFIX + ':' + prefix : Constants.NS_PREFIX;
		Attr attr = getAttributeNode(attrQName);
		if (null == attr)
			return false;
		removeAttributeNode(attr);
		return true;
	}

	public final void setEncodingStyle(String encodingStyle) throws SOAPException {
		// The attribute is qualified with the root element's prefix and namespace, so it follows
		// whatever prefix the envelope uses; without one, "SOAP-ENV" is declared here and used.
		String prefix = _getSOAPEnvPrefix();
		// Without a root element _getSOAPEnvPrefix already returns "SOAP-ENV", so a declaration is
		// added here only when the root element has no prefix.
		if (null == prefix) {
			prefix = "SOAP-ENV";
			addNamespaceDeclaration(prefix, _getSOAPEnvURI());
		}
		setAttributeNS(_getSOAPEnvURI(), prefix + ':' + "encodingStyle", encodingStyle);
	}
	
	/**
	 * Attaching goes through the parent's addChildElement, so a parent in another document
	 * receives an imported copy while this element stays unattached.
	 */
	public final void setParentElement(SOAPElement parent) throws SOAPException {
		if (null == parent) {
			throw new IllegalArgumentException(Message.getMessage("SAAJ_E_ELE_NULL_PARENT"));
		}
		parent.addChildElement(this);
	}
	
	/**
	 * After normalize the element must be empty or hold exactly one Text child; any other content
	 * makes the call fail.
	 */
	public final void setValue(String value) {
		normalize();
		Node firstChild = getFirstChild();
		if (null == firstChild) {
			try {
				addTextNode(value);
			} catch (SOAPException soape) {
				throw new IllegalStateException(soape.getMessage());
			}
			return;
		}
		if (!(firstChild instanceof Text) || null != firstChild.getNextSibling())
			throw new IllegalStateException(Message.getMessage("SAAJ_E_ELE_UNABLE_SETVALUE"));
		firstChild.setNodeValue(value);
	}
	
}
