/*
 * Models a wsse:Security header block as one ordered children list plus per-kind lists of tokens,
 * signatures, encryptions and other elements. Parsing classifies each child element in turn. Each
 * add or remove updates both the ordered list and the matching kind list, which must stay in step.
 * toElement rebuilds the block from the ordered list and stores it as the current element.
 */
package org.beltavex.soap.soapsec;

import java.util.Vector;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Security extends SOAPSecurityElement {
    /**
     * SOAPSecurity reads and patches this list directly and relies on its order. The typed getters
     * draw instead from the kind lists.
     */
    Vector children;
	private Vector encryptions;

	private Vector securityTokens;
	private Vector signatures;
	private Vector otherElements;
	private String mustUnderstand = null;
	private String actor = null;
	
	/**
	 * A child is tested as a security token first, then as a signature, then as an encryption.
	 * Anything left is kept as a raw element, so a child that would pass several tests lands in
	 * the first kind that matches.
	 */
	public Security(Element eSecurity) throws SOAPException{
		super(eSecurity);
        children =new Vector();
		securityTokens = new Vector();
		signatures = new Vector();
		encryptions = new Vector();
		otherElements = new Vector();
		
		Vector childElements = XMLUtils.getAllChildElements(eSecurity);
		for(int i=0;i<childElements.size();i++){
			Element element = (Element)childElements.elementAt(i);
			if(!SecurityToken.getSecTokenType(element).equals("UnknownToken")){
				add(SecurityToken.createToken(element));
				continue;
			}
			if(Signature.isSignature(element)){
				Signature sig = new Signature(element);
				add(sig);
				continue;
			}
			if(Encryption.isEncryption(element)){
				add(new Encryption(element));
				continue;
			}
			add(element);
		}
	}
	
	/**
	 * Used for outgoing headers: the name is fixed to wsse:Security in the secext namespace, with
	 * no wsu:Id.
	 */
	public Security(){
		children =new Vector();
		securityTokens = new Vector();
		signatures = new Vector();
		encryptions = new Vector();
		otherElements = new Vector();

		namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/secext";
		prefix = "wsse";
		localName = "Security";
	}
	
	/**
	 * Raw elements keep their place among the typed children, so toElement emits them in their
	 * original position.
	 */
	public void add(Element childElement){
        children.add(childElement);
		otherElements.add(childElement);
    }
	
	public void add(Encryption encryption){
        children.add(encryption);
		encryptions.add(encryption);
	}
	
	public void add(Signature signature){
        children.add(signature);
		signatures.add(signature);
	}
	
	public void add(SecurityToken securityToken) {
        children.add(securityToken);
		securityTokens.add(securityToken);
	}

	public String getActor() {
		return actor;
	}

	public Element[] getElements(){
		Element[] elms = new Element[otherElements.size()];
		otherElements.toArray(elms);
		return elms;
	}
	
	public Encryption[] getEncryptions(){
		Encryption[] encs = new Encryption[encryptions.size()];
		encryptions.toArray(encs);
		return encs;
	}
	
	public String getMustUnderstand() {
		return mustUnderstand;
	}
	
	public SecurityToken[] getSecurityTokens(){
		SecurityToken[] tokens = new SecurityToken[securityTokens.size()];
		securityTokens.toArray(tokens);
		return tokens;
	}
	
	public Signature[] getSignatures(){
		Signature[] sigs = new Signature[signatures.size()];
		signatures.toArray(sigs);
		return sigs;
	}

	/**
	 * Drops the object from its kind list and from the ordered list, and returns it only if the
	 * ordered list held it.
	 */
	public Element remove(Element element) {
		otherElements.remove(element);
		return (children.remove(element)?element:null);
	}
	
	public Encryption remove(Encryption encryption){
		encryptions.remove(encryption);
		return (children.remove(encryption)?encryption:null);
	}
	
	public Signature remove(Signature signature){
		signatures.remove(signature);
		return (children.remove(signature)?signature:null);
	}
	
	public SecurityToken remove(SecurityToken securityToken){
		securityTokens.remove(securityToken);
		return (children.remove(securityToken)?securityToken:null);
	}
	
	public void setActor(String actor) {
		this.actor = actor;
	}
	
	public void setMustUnderstand(String mustUnderstand) {
		this.mustUnderstand = mustUnderstand;
	}
	
	/**
	 * Appends each child's element in children order, so the output follows the order of adds or
	 * of parsing. Signatures and encryptions also receive the new parent element.
	 */
	public Element toElement(Document doc) throws SOAPException{
		
		Element eSecurity = super.toElement(doc);

		for(int i=0;i<children.size();i++){
            Object o=children.get(i);
			if(o instanceof SecurityToken){
				eSecurity.appendChild(((SecurityToken)o).toElement(doc));
			}
			if(o instanceof Signature){
				eSecurity.appendChild(
					((Signature)o).toElement(doc, eSecurity));
			}
			if(o instanceof Encryption){
				eSecurity.appendChild(
					((Encryption)o).toElement(doc, eSecurity));
			}else if(o instanceof Element)
				eSecurity.appendChild((Element)o);
		}

		// Caches the built element so that getElement returns the one now in the document.
		element = eSecurity;
		
		return eSecurity;
	}
	
	

	
}
