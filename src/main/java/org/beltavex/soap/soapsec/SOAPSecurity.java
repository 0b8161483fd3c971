/*
 * Turns a plain SOAP message into a secured one and back. It holds a Security model of tokens,
 * signatures and encryptions plus an optional Timestamp. Going out, getSoapSecMessage ensures a
 * Header exists, appends the timestamp and the serialized Security element, then signs and
 * encrypts each child in the order it was added. Coming in, getSoapMessage reads the wsu:Timestamp
 * and wsse:Security header blocks into these same fields, then walks the children backwards,
 * verifying signatures through the key processor and decrypting with the key from setDecKey.
 * Because both paths read and overwrite the same fields, an instance keeps the state of the last
 * message it handled.
 */
package org.beltavex.soap.soapsec;

import java.io.IOException;
import java.io.StringReader;
import java.security.Key;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.DefaultSecurityKeyProcessor;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenKeyProcessor;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SOAPSecurity {
	/**
	 * Passed to each Encryption.decrypt while unwrapping; it stays null until setDecKey is called.
	 */
	private Key kDecKey;
	private Security security;
	/**
	 * Handed to each Signature just before verification so the signature can get its key from the
	 * security tokens.
	 */
	private SecurityTokenKeyProcessor securityTokenKeyProcessor;
	/**
	 * Starts as a fresh Timestamp, so outgoing messages carry one by default. When an incoming
	 * message has a Header, getSoapMessage overwrites this field, setting null if no timestamp is
	 * present, and a later wrap then adds none.
	 */
	private Timestamp timestamp = new Timestamp();
	
	public SOAPSecurity() {
		security = new Security();
		kDecKey = null;
		securityTokenKeyProcessor = new DefaultSecurityKeyProcessor();
	}
	
	/**
	 * Children keep insertion order. getSoapSecMessage applies them in that order, and
	 * getSoapMessage undoes them in reverse.
	 */
	public void addEncryption(Encryption encryption){
		security.add(encryption);
	}
	
	public void addSecurityToken(SecurityToken securityToken){
		security.add(securityToken);
	}
	
	public void addSignature(Signature signature){
		security.add(signature);
	}
	
	public Key getDecKey() {
		return kDecKey;
	}

	public Encryption[] getEncryptions(){
		return security.getEncryptions();
	}
	
	public SecurityTokenKeyProcessor getSecurityTokenKeyProcessor() {
		return securityTokenKeyProcessor;
	}

	public SecurityToken[] getSecurityTokens() {
		return security.getSecurityTokens();
	}
	
	public Signature[] getSignatures() {
		return security.getSignatures();
	}
	
	/**
	 * Parses the text into a DOM, unwraps it with the Document overload and serializes the result.
	 * Read and parse failures become client faults; parser setup failures become a server fault.
	 */
	public String getSoapMessage(String soapsecMessage) throws SOAPException{
		
		try {
			InputSource is = new InputSource(new StringReader(soapsecMessage));
			Document doc = XMLUtils.getDOMBuilder().parse(is);
			doc = getSoapMessage(doc);
			return XMLUtils.nodeToString(doc);
		} catch (IOException ex) {
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,"读取原始报文错误", ex);
		} catch (SAXException ex) {
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,"解析原始报文错误", ex);
		} catch (ParserConfigurationException ex) {
			throw new SOAPException(Constants.FAULT_CODE_SERVER,"解析器错误", ex);
		}	
	}
	
	/**
	 * Unwraps in place and returns the same Document object. With no Header, or with a Header but
	 * no Security block, the input comes back unchanged.
	 */
	public Document getSoapMessage(Document soapSecMessage) throws SOAPException {
		Vector Envelopes = XMLUtils.getChildElementsByNS(soapSecMessage, "http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
		if(Envelopes==null)
				throw new SOAPException(Constants.FAULT_CODE_CLIENT,"原文档不是一个有效的SOAP报文：缺少<Envelope>元素");
		Element eEnvelope = (Element)Envelopes.firstElement();
		
		Vector Headers = XMLUtils.getChildElementsByNS(eEnvelope, "http://schemas.xmlsoap.org/soap/envelope/", "Header");
		if(Headers==null||Headers.isEmpty())
			return soapSecMessage;
		Element eHeader = (Element)Headers.firstElement();

		Vector Timestamps = XMLUtils.getChildElementsByNS(eHeader, "http://schemas.xmlsoap.org/ws/2002/07/utility", "Timestamp");
		Element eTimestamp = Timestamps.isEmpty() ? null : (Element)Timestamps.firstElement();
		// Records the incoming timestamp, or null when it is absent, so callers can read it
		// through getTimestamp.
		if(eTimestamp!=null)
		    timestamp=new Timestamp(eTimestamp);
		else
			timestamp=null;
		

		Vector Securitys = XMLUtils.getChildElementsByNS(eHeader, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Security");
		Element eSecurity = Securitys.isEmpty() ? null : (Element)Securitys.firstElement();
		if(eSecurity==null) return soapSecMessage;

		// The parsed header replaces any Security built with the add methods, so children queued
		// for sending are dropped from this point on.
		security =new Security(eSecurity);
        int childrenCount = security.children.size();
        // process security children in reverse order of their application
        for(int i=childrenCount-1;i>=0;i--){       
            // With children [token, signature, encryption], the encryption at i = 2 is undone
            // first, and the signature at i = 1 is then checked against the decrypted content.
            Object o=security.children.get(i);
			if(o instanceof Signature){
                Signature sig =(Signature)o;
                // The processor must be attached before verify is called.
                sig.setSecurityTokenKeyProcessor(securityTokenKeyProcessor);
				if(!sig.verify(null))
					throw new SOAPException(Constants.FAULT_CODE_CLIENT,"签字验证失败");
			}

            if(o instanceof Encryption){
				((Encryption)o).decrypt(this.kDecKey);
				// decryption puts a new document element in place, so look the header up again
				eEnvelope = (Element)XMLUtils.getChildElementsByNS(soapSecMessage, "http://schemas.xmlsoap.org/soap/envelope/", "Envelope").firstElement();
				eHeader = (Element)XMLUtils.getChildElementsByNS(eEnvelope, "http://schemas.xmlsoap.org/soap/envelope/", "Header").firstElement();
				XMLUtils.getChildElementsByNS(eHeader, "http://schemas.xmlsoap.org/ws/2002/07/utility", "Timestamp");
				Vector securityElements = XMLUtils.getChildElementsByNS(eHeader, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Security");
                Element elSecurity = (Element)securityElements.firstElement();
                // The re-parsed model yields fresh objects. Positions i+1 up to childrenCount-1,
                // which are already processed, are overwritten with the old objects. The new list
                // must therefore hold at least childrenCount entries.
                Security newSecurity=new Security(elSecurity);                
                for(int j=i+1;j<childrenCount;j++){
                    newSecurity.children.remove(j);
                    newSecurity.children.add(j,security.children.get(j));
                }
                // Later iterations, with smaller i, read from this rebuilt model and so see
                // children parsed from the decrypted content.
                this.security=newSecurity;
			}
        }

		return soapSecMessage;
	}

	public String getSoapSecMessage(String soapMessage) throws SOAPException{
		try {
			InputSource is = new InputSource(new StringReader(soapMessage));
			Document doc = XMLUtils.getDOMBuilder().parse(is);
			doc = getSoapSecMessage(doc);
			return XMLUtils.nodeToString(doc);
		} catch (IOException ex) {
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,"读取原始报文错误", ex);
		} catch (SAXException ex) {
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,"解析原始报文错误", ex);
		} catch (ParserConfigurationException ex) {
			throw new SOAPException(Constants.FAULT_CODE_SERVER,"解析器错误", ex);
		}	
	}
	
	/**
	 * Secures the given Document in place and returns it. It declares the wsu and wsse prefixes,
	 * appends the Timestamp and Security elements to the Header, then runs each child's sign or
	 * encrypt.
	 */
	public Document getSoapSecMessage(Document soapMessage) throws SOAPException{
		Vector Envelopes = XMLUtils.getChildElementsByNS(soapMessage, "http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
		if(Envelopes==null)
				throw new SOAPException(Constants.FAULT_CODE_CLIENT,"原文档不是一个有效的SOAP报文：缺少<Envelope>元素");
		Element eEnvelope = (Element)Envelopes.firstElement();
		
		Vector Bodys = XMLUtils.getChildElementsByNS(eEnvelope, "http://schemas.xmlsoap.org/soap/envelope/", "Body");
		if(Bodys==null)
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,"原文档不是一个有效的SOAP报文：缺少<Body>元素");
		Element eBody = (Element)Bodys.firstElement();

		Vector Headers = XMLUtils.getChildElementsByNS(eEnvelope, "http://schemas.xmlsoap.org/soap/envelope/", "Header");

		Element eHeader;
		String soapPrefix;
		// The new Header takes the Envelope's prefix so that it falls in the envelope namespace.
		// It goes before Body because SOAP 1.1 puts Header first.
		if(Headers==null||Headers.isEmpty()){
			soapPrefix=eEnvelope.getPrefix();
			eHeader = soapMessage.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", soapPrefix +":"+ "Header");
			eEnvelope.insertBefore(eHeader, eBody);
			if(Headers==null)
				Headers=new Vector();
			Headers.addElement(eHeader);
		}

		eHeader = (Element)Headers.firstElement();
		
		// The Security element uses the wsse prefix by default, and SOAPSecurityElement writes
		// wsu:Id attributes, so both prefixes are declared on the Envelope.
		eEnvelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:wsu", "http://schemas.xmlsoap.org/ws/2002/07/utility");
		eEnvelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext");

		if(timestamp!=null){
			Element eTimestamp = timestamp.toElement(soapMessage);
			eHeader.appendChild(eTimestamp);
		}
		
		// The Security element and each child's element are placed in the document before any sign
		// or encrypt call runs.
		Element eSecurity  = security.toElement(soapMessage);
		eHeader.appendChild(eSecurity);
		
        Vector vChildren = security.children;
        // Children run in list order, so a signature added before an encryption is computed first.
        for(int m=0;m<vChildren.size();m++){
            Object o = vChildren.get(m);
            if(o instanceof Signature)
                 ((Signature)o).sign();
            if(o instanceof Encryption)
				((Encryption)o).encrypt();
        }
		
		return soapMessage;
	}
	
	
	
	public Timestamp getTimestamp() {
		return timestamp;
	}
	
	   
	/**
	 * Each remove returns the removed object, or null when it was not a child.
	 */
	public Encryption removeEncryption(Encryption encryption){
		return security.remove(encryption);
	}
	
	public SecurityToken removeSecurityToken(SecurityToken securityToken){
		return security.remove(securityToken);
	}
	
	public Signature removeSignature(Signature signature){
		return security.remove(signature);
	}
	
	/**
	 * Must be set before getSoapMessage reaches an encrypted block, otherwise decrypt receives
	 * null.
	 */
	public void setDecKey(Key kDecKey) {
		this.kDecKey = kDecKey;
	}
	
	/**
	 * Used only when verifying signatures in getSoapMessage.
	 */
	public void setSecurityTokenKeyProcessor(
		SecurityTokenKeyProcessor securityTokenProcessor) {
		securityTokenKeyProcessor = securityTokenProcessor;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
    
    

	

}
