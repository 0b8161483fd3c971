/*
 * Abstract SOAP header that adds, lists and removes header entries. The examine and extract
 * methods share one filtering iterator over the child elements, which can test the actor and the
 * mustUnderstand flag. Any child found that is not yet a SOAPHeaderElement is replaced in the tree
 * by one as it is reached, so even the examine methods may change the document. Extract methods
 * collect the matches into a list while detaching each from the header.
 */
package org.beltavex.soap.message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.beltavex.soap.util.i18n.Message;

/**
 * abstract class of SOAP header
 * 
 */
public abstract class HeaderImpl extends ElementImpl implements SOAPHeader {
	
	protected HeaderImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name);
	}
	
	public final SOAPHeaderElement addHeaderElement(Name name) throws SOAPException {
		String uri = name.getURI();
		// Header entries must be namespace-qualified; a null or empty URI is refused.
		if(null == uri || 0 == uri.length()) {
			throw new SOAPException(Message.getMessage("SAAJ_E_HEADER_ENTRY_MUST_QUALIFIED"));
		}
		SOAPHeaderElement headerEntry = createHeaderElement(name);
		appendChild(headerEntry);
		return headerEntry;
	}
	
	private final SOAPHeaderElement convertToHeaderElement(SOAPElement oldEle) {
		SOAPHeaderElement newEle;
		if(oldEle instanceof SOAPHeaderElement) {
			newEle = (SOAPHeaderElement) oldEle;
		} else {
			// The replacement keeps the old element's name, attributes and children and takes its
			// place among the siblings.
			newEle = createHeaderElement(oldEle.getElementName());
			ElementImpl._replaceWith(oldEle, newEle);
		}
		return newEle;
	}
	
	protected abstract SOAPHeaderElement createHeaderElement(Name name);

	public final Iterator examineAllHeaderElements() {
		return getHeaderElements(false, null, false);
	}

	public final Iterator examineHeaderElements(String actor) {
		return getHeaderElements(true, actor, false);
	}

	public final Iterator examineMustUnderstandHeaderElements(String actor) {
		return getHeaderElements(true, actor, true);
	}

	/**
	 * Walks all child nodes, text included, detaching each; the nodes are returned as they are,
	 * without conversion to header elements.
	 */
	public final Iterator extractAllHeaderElements() {
		List list = new ArrayList();
		Iterator iter = getChildElements();
		while (iter.hasNext()) {
			list.add(iter.next());
			iter.remove();
		}
		return list.iterator();
	}

	public final Iterator extractHeaderElements(String actor) {
		Iterator iter = getHeaderElements(true, actor, false);
		List list = new ArrayList();
		while (iter.hasNext()) {
			list.add(iter.next());
			iter.remove();
		}
		return list.iterator();
	}
	
	/**
	 * With check false every entry passes; with check true actor must be non-null, since it is
	 * compared with each entry's actor, and checkMustUnderstand further keeps only entries whose
	 * mustUnderstand is set.
	 */
	private final Iterator getHeaderElements(final boolean check, final String actor, final boolean checkMustUnderstand) {
		return new Iterator() {
			private Iterator childEles = _getChildElements();
			private SOAPHeaderElement last;
			private SOAPHeaderElement next;
			private boolean findNext() {
				SOAPHeaderElement headerEntry = null;
				while (childEles.hasNext()) {
					headerEntry = convertToHeaderElement((SOAPElement) childEles.next());
					if (!check) {
						next = headerEntry;
						return true;
					}
					if (actor.equals(headerEntry.getActor())) {
						if (checkMustUnderstand) {
							if (headerEntry.getMustUnderstand()) {
								next = headerEntry;
								return true;
							}
						} else {
							next = headerEntry;
							return true;
						}
					}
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
				// After a look-ahead the inner iterator has passed last, so last is removed itself.
				if (null != next) {
					// detachNode removes last from this header, the same effect as removeChild.
					last.detachNode();
					childEles = _getChildElements();
					while (childEles.next() != next) ;
				} else if (childEles.hasNext()) {
					childEles.remove();
				} else {
					last.detachNode();
				}
				last = null;
			}
		};
	}

}
