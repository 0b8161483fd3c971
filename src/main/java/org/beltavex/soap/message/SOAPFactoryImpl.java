package org.beltavex.soap.message;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

/**
 * <p>
 * The {@link SOAPFactory} here is to help create various general types of SOAPElement.
 * It covers the needs of other patterns:<br>
 * 1) Have to create the {@link Name} object to specify an element.<br>
 * 2) Sometimes need a "naked" {@link Detail} instance without wrapping it in SOAPFaultElement.
 * 
 */
public abstract class SOAPFactoryImpl extends SOAPFactory {

	/**
	 * One document shared by every factory instance and subclass; it is created on first use and
	 * never replaced.
	 */
	private static SOAPDocumentImpl doc = null;

	/**
	 * Creates the version-specific Detail instance.
	 */
	protected abstract Detail _createDetail();

	/**
	 * Create a Detail object.
	 * 
	 * @return an instance of Detail.
	 */
	public Detail createDetail() throws SOAPException {
		// Delegates to the subclass so that the Detail matches the SOAP version of the concrete
		// factory.
		return _createDetail();
	}

	public SOAPElement createElement(String localName, String prefix, String uri) throws SOAPException {
		// Elements from this factory are always generic ElementImpl, even for SOAP envelope names;
		// createElementNS on the document is the path that picks SOAP types.
		return new ElementImpl(initSOAPDocument(),new NameImpl(localName, prefix, uri));
	}

	public SOAPElement createElement(Name name) throws SOAPException {
			return new ElementImpl(initSOAPDocument(),name);
	}

	public SOAPElement createElement(String localName) throws SOAPException {
		return new ElementImpl(initSOAPDocument(),new NameImpl(localName));
	}

	public Name createName(String localName) throws SOAPException {
		return new NameImpl(localName);
	}

	public Name createName(String localName, String prefix, String uri) throws SOAPException {
			return new NameImpl(localName, prefix, uri);
	}

	/**
	 * @return the lazily created SOAPDocumentImpl shared by the elements this factory creates.
	 */
	protected final static SOAPDocumentImpl initSOAPDocument(){
		// The null check and assignment are not synchronized, so two threads calling this on first
		// use can each build a document, and the one stored last wins.
		if(null != doc) return doc;
		doc = new SOAPDocumentImpl();
		return doc;
	}
	
}
