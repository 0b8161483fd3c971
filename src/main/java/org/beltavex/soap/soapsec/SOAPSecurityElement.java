/*
 * Base model for a WS-Security header element. It keeps the source DOM element with its name parts
 * and wsu:Id, and toElement builds a new empty element from those fields, on which subclasses such
 * as Security append their children.
 */
package org.beltavex.soap.soapsec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SOAPSecurityElement {
	protected Element element = null;
	
	protected String localName = null;
	protected String namespaceURI = null;
	protected String prefix = null;
	protected String wsuId = null;
	
	public SOAPSecurityElement() {
		element = null;
	}

	/**
	 * Per DOM, getAttributeNS gives an empty string rather than null for a missing attribute, so
	 * wsuId is then empty.
	 */
	public SOAPSecurityElement(Element element){
		this.element = element;
		localName=element.getLocalName();
		namespaceURI=element.getNamespaceURI();
		prefix=element.getPrefix();
		wsuId=element.getAttributeNS("http://schemas.xmlsoap.org/ws/2002/07/utility","Id");
	
	}
	
	public Element getElement() {
		return element;
	}

	public String getId(){		
		return wsuId;	
	}

	public String getLocalName(){
		return localName;
	}
	
	
	public String getNamespaceURI(){
		return  namespaceURI;
	}
	
	
	public String getPrefix() {
		return prefix;
	}
	
	public void setElement(Element element) {
		this.element = element;
	}
	
	
	public void setId(String  wsuId){
		this.wsuId=wsuId;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}
	
	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	/**
	 * A null or empty prefix gives an unprefixed tag. For example, prefix wsse with localName
	 * Security gives wsse:Security. No children are copied.
	 */
	public Element toElement(Document doc) throws SOAPException {	
		String tagName ;
		if(prefix==null||prefix.isEmpty())
			tagName=localName;
		else
			tagName = prefix + ":" + localName;
		Element result = doc.createElementNS(namespaceURI,tagName);
			
		if (wsuId != null) {
			String wsuIdTagName = "wsu:Id";
			result.setAttribute(wsuIdTagName, wsuId);
		}
		return result;
	}

}
