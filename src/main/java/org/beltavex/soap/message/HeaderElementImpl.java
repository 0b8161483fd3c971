/*
 * Abstract SOAP header entry that reads and writes the actor (or role) and mustUnderstand
 * attributes. Subclasses name these attributes, given the envelope's prefix. The setters swallow
 * SOAPException, so a failed write leaves the element unchanged with no error.
 */
package org.beltavex.soap.message;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;

/**
 * abstract class of SOAP header element
 * 
 */
public abstract class HeaderElementImpl extends ElementImpl implements SOAPHeaderElement {

	protected HeaderElementImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name);
	}

	/**
	 * getAttributeValue matches by URI and local name, so the prefix given only shapes the name
	 * used when writing.
	 */
	public final String getActor() {
		return getAttributeValue(getAttrRoleOrActorName(_getSOAPEnvPrefix()));
	}
	
	protected abstract Name getAttrMustUnderstandName(String prefix);
	
	protected abstract Name getAttrRoleOrActorName(String prefix);

	public final boolean getMustUnderstand() {
		String value = getAttributeValue(getAttrMustUnderstandName(_getSOAPEnvPrefix()));
		// An absent attribute yields false, as does any value other than "true" or "1".
		return "true".equals(value) || "1".equals(value);
	}
	
	public final void setActor(String actorURI) {
		try {
			Name name = getAttrRoleOrActorName(_getSOAPEnvPrefix());
			addAttribute(name, actorURI);
		} catch(SOAPException soape) {
			// should be exception-safe
		}
	}

	public final void setMustUnderstand(boolean mustUnderstand) {
		try {
			Name name = getAttrMustUnderstandName(_getSOAPEnvPrefix());
			if (mustUnderstand)
				addAttribute(name, "true");
			else
				addAttribute(name, "false");
		} catch(SOAPException soape) {
			// should be exception-safe
		}
	}

}
