package org.beltavex.soap.message;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Node;

/**
 * <p>
 * Can have parent node.
 * </p>
 */
final class TextImpl extends org.apache.xerces.dom.TextImpl implements Text {

	/**
	 * @param ownerDoc
	 * @param text
	 */
	TextImpl(SOAPDocumentImpl ownerDoc, String text) {
		// Constructor is package-private; nodes are created through
		// SOAPDocumentImpl.createTextNode.
		super(ownerDoc, text);
	}

	/**
	 * @see javax.xml.soap.Text#detachNode()
	 */
	public final void detachNode() {
		Node parent = getParentNode();
		if (null != parent)
			parent.removeChild(this);
	}

	/**
	 * @see javax.xml.soap.Text#getParentElement()
	 */
	public final SOAPElement getParentElement() {
		// The cast fails if the parent is a node that is not a SOAPElement, such as a Document or
		// a plain Xerces element.
		return (SOAPElement) getParentNode();
	}

	/**
	 * @see javax.xml.soap.Text#getValue()
	 */
	public final String getValue() {
		return getNodeValue();
	}

	/**
	 * Checks whether the text starts with "&lt;!--" and ends with "--&gt;".
	 * 
	 * @see javax.xml.soap.Text#isComment()
	 */
	public final boolean isComment() {
		// A text node whose value is null would throw here; comment nodes themselves are
		// CommentImpl, so this only checks the text content.
		String txt = getNodeValue();
		return txt.startsWith("<!--") && txt.endsWith("-->");
	}

	/**
	 * @see javax.xml.soap.Text#recycleNode()
	 */
	public final void recycleNode() {
		detachNode();
	}

	/**
	 * @see javax.xml.soap.Text#setParentElement(javax.xml.soap.SOAPElement)
	 */
	public final void setParentElement(SOAPElement parent) throws SOAPException {
		if (null == parent)
			throw new IllegalArgumentException(Message.getMessage("SAAJ_E_ELE_NULL_PARENT"));

		// A text node that already has a parent is moved by the DOM append, not copied.
		parent.appendChild(this);
	}

	/**
	 * @see javax.xml.soap.Text#setValue(java.lang.String)
	 */
	public final void setValue(String text) {
		setNodeValue(text);
	}
}
