/*
 * Abstract base for elements inside a SOAP fault, adding nothing beyond the plain element
 * behaviour.
 */
package org.beltavex.soap.message;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPFaultElement;

/**
 * The abstract class of implementation of
 * <code>javax.xml.soap.FaultElement</code>
 * 
 */
public abstract class FaultElementImpl extends ElementImpl implements SOAPFaultElement {

	public FaultElementImpl(SOAPDocumentImpl ownerDoc, Name qname) {
		super(ownerDoc, qname);
	}

}
