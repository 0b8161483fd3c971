/*
 * Builds the nodes of a SOAP message DOM on top of the Xerces document, so nodes created through
 * it are this package's node classes rather than the plain Xerces ones. Namespace-aware element
 * creation maps names in the SOAP 1.1 and SOAP 1.2 envelope namespaces to version-specific element
 * classes, and every other name becomes a plain ElementImpl. Entity references and processing
 * instructions are refused, and the document never reports a doctype.
 */
package org.beltavex.soap.message;

import org.beltavex.soap.message.ver1_1.Body1_1Impl;
import org.beltavex.soap.message.ver1_1.Detail1_1Impl;
import org.beltavex.soap.message.ver1_1.Envelope1_1Impl;
import org.beltavex.soap.message.ver1_1.Fault1_1Impl;
import org.beltavex.soap.message.ver1_1.FaultActor1_1Impl;
import org.beltavex.soap.message.ver1_1.FaultCode1_1Impl;
import org.beltavex.soap.message.ver1_1.FaultString1_1Impl;
import org.beltavex.soap.message.ver1_1.Header1_1Impl;
import org.beltavex.soap.message.ver1_2.Body1_2Impl;
import org.beltavex.soap.message.ver1_2.Detail1_2Impl;
import org.beltavex.soap.message.ver1_2.Envelope1_2Impl;
import org.beltavex.soap.message.ver1_2.Fault1_2Impl;
import org.beltavex.soap.message.ver1_2.FaultCode1_2Impl;
import org.beltavex.soap.message.ver1_2.FaultNode1_2Impl;
import org.beltavex.soap.message.ver1_2.FaultReason1_2Impl;
import org.beltavex.soap.message.ver1_2.FaultRole1_2Impl;
import org.beltavex.soap.message.ver1_2.Header1_2Impl;
import org.beltavex.soap.util.i18n.Message;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * The class and every override are final, so each node built through this document comes from
 * these methods.
 */
public final class SOAPDocumentImpl extends DocumentImpl {

	/**
	 * @see org.apache.xerces.dom.DocumentImpl#createCDATASection(java.lang.String)
	 */
	@Override
	public final CDATASection createCDATASection(String data) throws DOMException {
		// The new CDATA node is owned by this document, which is why `this` is passed in.
		return new CDATAImpl(this, data);
	}

	/**
	 * @see org.apache.xerces.dom.DocumentImpl#createComment(java.lang.String)
	 */
	@Override
	public final Comment createComment(String data) {
		return new CommentImpl(this, data);
	}

	/**
	 * @see org.apache.xerces.dom.DocumentImpl#createDocumentFragment()
	 */
	@Override
	public final DocumentFragment createDocumentFragment() {
		return new DocumentFragmentImpl(this);
	}

	/**
	 * <p>
	 * Picks the SOAP 1.1 or SOAP 1.2 element class by the namespace URI and local name.
	 * 
	 * @param ownerDoc
	 * @param name
	 * @return the matching SOAP element, or a plain ElementImpl for any other name.
	 */
	private static Element createElement(SOAPDocumentImpl ownerDoc, NameImpl name) {
		String localName = name.getLocalName();
		String prefix = name.getPrefix();
		String uri = name.getURI();
		// The literal is the receiver of equals, so a null URI from a name without a namespace
		// skips this block without failing.
		if ("http://schemas.xmlsoap.org/soap/envelope/".equals(uri)) {
			// Local names are matched case-sensitively, so "body" in the SOAP 1.1 namespace does
			// not match "Body" and falls through to a plain ElementImpl.
			if (localName.equals("Envelope")) {
				// Only the prefix is passed, so each version class must supply its own namespace
				// URI and local name.
				return new Envelope1_1Impl(ownerDoc, prefix);
			} else if (localName.equals("Body")) {
				return new Body1_1Impl(ownerDoc, prefix);
			} else if (localName.equals("Header")) {
				return new Header1_1Impl(ownerDoc, prefix);
			} else if (localName.equals("Fault")) {
				return new Fault1_1Impl(ownerDoc, prefix);
			} else if (localName.equals("faultcode")) {
				return new FaultCode1_1Impl(ownerDoc, prefix);
			} else if (localName.equals("faultstring")) {
				return new FaultString1_1Impl(ownerDoc, prefix);
			} else if (localName.equals("faultactor")) {
				return new FaultActor1_1Impl(ownerDoc, prefix);
			} else if (localName.equals("detail")) {
				return new Detail1_1Impl(ownerDoc, prefix);
			}
		}
		// SOAP 1.2 uses capitalised fault children such as Code, Reason and Detail, and adds Node
		// and Role. For example, "faultcode" in this namespace matches nothing and becomes a plain
		// ElementImpl.
		if ("http://www.w3.org/2003/05/soap-envelope".equals(uri)) {
			if (localName.equals("Envelope")) {
				return new Envelope1_2Impl(ownerDoc, prefix);
			} else if (localName.equals("Body")) {
				return new Body1_2Impl(ownerDoc, prefix);
			} else if (localName.equals("Header")) {
				return new Header1_2Impl(ownerDoc, prefix);
			} else if (localName.equals("Fault")) {
				return new Fault1_2Impl(ownerDoc, prefix);
			} else if (localName.equals("Code")) {
				return new FaultCode1_2Impl(ownerDoc, prefix);
			} else if (localName.equals("Reason")) {
				return new FaultReason1_2Impl(ownerDoc, prefix);
			} else if (localName.equals("Node")) {
				return new FaultNode1_2Impl(ownerDoc, prefix);
			} else if (localName.equals("Role")) {
				return new FaultRole1_2Impl(ownerDoc, prefix);
			} else if (localName.equals("Detail")) {
				return new Detail1_2Impl(ownerDoc, prefix);
			}
		}

		// This covers any URI other than the two envelope namespaces, and any unlisted local name
		// inside them. For example, "Envelope" in some other namespace keeps its full NameImpl
		// here.
		return new ElementImpl(ownerDoc, name);
	}

	/**
	 * @see org.apache.xerces.dom.DocumentImpl#createElement(java.lang.String)
	 */
	@Override
	public final Element createElement(String tagName) throws DOMException {
		// Without a namespace the result is always a plain ElementImpl;
		// use createElementNS for elements of an Envelope.
		return new ElementImpl(this, new NameImpl(tagName, null));
	}

	/**
	 * @see org.apache.xerces.dom.DocumentImpl#createElementNS(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public final Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		// Returns the SOAP-specific element type for names in a SOAP envelope namespace.
		return createElement(this, new NameImpl(qualifiedName, namespaceURI));
	}

	/**
	 * @see org.apache.xerces.dom.DocumentImpl#createEntityReference(java.lang.String)
	 */
	@Override
	public final EntityReference createEntityReference(String name) throws DOMException {
		// The refusal is an unchecked UnsupportedOperationException, not the declared
		// DOMException, so callers catching only DOMException will not catch it.
		throw new UnsupportedOperationException(Message.getMessage("SAAJ_E_ENV_DISALLOW_ENTITYREF"));
	}

	/**
	 * @see org.apache.xerces.dom.DocumentImpl#createProcessingInstruction(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public final ProcessingInstruction createProcessingInstruction(String target, String data)
		throws DOMException {
		// Processing instructions are refused the same way, with an UnsupportedOperationException
		// carrying a localized message.
		throw new UnsupportedOperationException(Message.getMessage("SAAJ_E_ENV_DISALLOW_PI"));
	}

	/**
	 * @see org.apache.xerces.dom.DocumentImpl#createTextNode(java.lang.String)
	 */
	@Override
	public final Text createTextNode(String data) {
		// TextImpl also implements the SAAJ Text interface, so the returned node supports
		// detachNode, getParentElement and the isComment check.
		return new TextImpl(this, data);
	}

	/**
	 * @see org.apache.xerces.dom.DocumentImpl#getDoctype()
	 */
	@Override
	public final DocumentType getDoctype() {
		// Always returning null means the document reports no DOCTYPE, whatever was added to it.
		return null;
	}
}
