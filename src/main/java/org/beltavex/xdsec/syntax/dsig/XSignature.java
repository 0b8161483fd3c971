package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XSignature {
	/*signature attributes*/
	Document doc;
	String id;
	/**
	 * Written as the Id attribute of SignedInfo when not null.
	 */
	String signedinfoid;

	XAlgorithm algSignature;
	XAlgorithm algCanolization;
	Vector xreferences;
	XKeyInfo xkeyinfo;
	Vector xobjects;	

	/**
	 * doc must be set before toElement, which creates every element from it; a null id means no Id
	 * attribute on Signature.
	 */
	public XSignature(Document doc,String id) {
		this.doc = doc;
		this.id = id;

	}

	public XSignature(Document doc) {
		this(doc,null);

	}

	/**
	 * Only one key info is kept; a later call replaces the earlier one.
	 */
	public void addKeyInfo(XKeyInfo keyinfo) {
		xkeyinfo = keyinfo;
	}

	/**
	 * add the XObject to the vector
	 * 
	 * @param object
	 */
	public void addObject(XObject object) {
		if(xobjects == null)
			xobjects = new Vector();

		xobjects.add(object);
	}

	/**
	 * References are written into SignedInfo in the order they are added.
	 */
	public void addReference(XReference reference) {
		if(xreferences == null)
			xreferences = new Vector();

		xreferences.add(reference);
	}

	public XKeyInfo createKeyInfo() {
		return new XKeyInfo();
	}

	public XObject createObject(String content) {
		return null;
	}


	public XObject createObject(XSignatureProperties signatureProperties) {
		return null;
	}


	public XObject createObject(XManifest manifest) {
		return null;
	}


	public XObject createObject(Element content) {
		return null;
	}


	public XObject createObject(DocumentFragment content) {
		return null;
	}
	public XReference createReference() {
		return new XReference();
	}

	public Document getDocument() {
		return doc;
	}

	public String getId() {
		return id;
	}

	public XKeyInfo getKeyInfo() {
		return xkeyinfo;
	}

	/**
	 * get the object of the signature
	 * 
	 * @return
	 */
	public XObject[] getObjects() {

		return (XObject[]) xobjects.toArray(new XObject[xobjects.size()]);
	}
	public XReference[] getReferences() {
		return (XReference[])xreferences.toArray(new XReference[xreferences.size()]);
		
	}

	public String getSignInfoId() {
		return this.signedinfoid;

	}

	/**
	 * After this, toElement writes no KeyInfo element.
	 */
	public void removeKeyInfo() {
		this.xkeyinfo = null;

	}

	/**
	 * Removal uses Vector.remove(Object), which matches by equals; with no objects ever added it
	 * returns at once.
	 */
	public void removeObject(XObject object) {
		if(xobjects == null)
			return;

		xobjects.remove(object);
	}

	public void removeReference(XReference reference) {
		if(xreferences == null)
			return;

		xreferences.remove(reference);
	}

	/**
	 * Each call replaces the previous canonicalization method; params become its children in list
	 * order.
	 */
	public void setCanonicalizationMethod(String uri,NodeList params) {
		algCanolization = new XAlgorithm(Constant.TAG_CANONICALIZATIONMETHOD_NAME,
				uri,
				params);

	}

	public void setCanonicalizationMethod(String uriReference) {
		setCanonicalizationMethod(uriReference, null);
		
	}

	public void setDocument(Document doc) {
		this.doc = doc;
	}


	/**
	 * Has no effect until a signature method is set, and is lost if setSignatureMethod runs
	 * afterwards, since that builds a new XAlgorithm. It also only applies when the signature URI
	 * is the HMAC one.
	 */
	public void setHMACOutputLength(int length) {

		if(algSignature != null)
			algSignature.setHMACOutputLength(length);
	}

	public void setId(String string) {
		this.id = string;
	}


	public void setSignInfoId(String string) {
		this.signedinfoid = string;
	}

	/**
	 * Each call replaces the previous signature algorithm, including any HMAC output length set on
	 * it.
	 */
	public void setSignatureMethod(String uri,NodeList params) {
		algSignature = new XAlgorithm(Constant.TAG_SIGNATUREMETHOD_NAME,
				uri,
				params);
	}


	public void setSignatureMethod(String uri) {
		setSignatureMethod(uri,null);
	}

	public Element toElement() {
		Element signature, ele, signedinfo;

		Log.setMsg("XSignature.toElement(), in ...");

		// Defaults are stored in the fields, so they remain set for later calls.
		if(algSignature == null) {
			this.setSignatureMethod(Constant.DFT_ALG_SIGNATURE);
		}
		if(algCanolization == null) {
			this.setCanonicalizationMethod(Constant.DFT_ALG_CANONICALIZATION);
		}

		signature = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_SIGNATURE_NAME);
		// Declares the ds prefix with Constant.NS_XMLDSIG_NAME on the Signature element itself,
		// which the KeyInfo step below relies on.
		signature.setAttribute(Constant.ATT_XMLNS + ":" + "ds",Constant.NS_XMLDSIG_NAME);
		signature.appendChild(doc.createTextNode(Constant.X_CTRLF));
		if(id != null) {
			signature.setAttribute(Constant.ATT_ID,id);
		}
		Log.setMsg("Xsignature.toElement,create Signature,set attributes");


		// SignedInfo is filled completely before it is attached to Signature, so it precedes
		// SignatureValue, KeyInfo and the objects.
		signedinfo = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_SIGNEDINFO_NAME);
		signedinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));

		if(signedinfoid != null)
			signedinfo.setAttribute(Constant.ATT_ID,signedinfoid);

		Log.setMsg("Xsignature.toElement,create signedinfo element");

		// schema order: CanonicalizationMethod, SignatureMethod, then the References
		if(algCanolization != null) {
			signedinfo.appendChild(algCanolization.toElement(doc));
			signedinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		Log.setMsg("Xsignature.toElement,set canonicalization algorithm");

		if(algSignature != null) {
			signedinfo.appendChild(algSignature.toElement(doc));
			signedinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}	
		Log.setMsg("Xsignature.toElement,set Signature Algorithm");

		if(xreferences != null){
			for(int i = 0; i < xreferences.size(); i ++){
				signedinfo.appendChild(((XReference)xreferences.elementAt(i)).toElement(doc));
				signedinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
				
			}
		}
		
		Log.setMsg("Xsignature.toElement, set reference");

		signature.appendChild(signedinfo);
		signature.appendChild(doc.createTextNode(Constant.X_CTRLF));

		// empty SignatureValue placeholder
		ele = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_SIGNATUREVALUE_NAME);

		signature.appendChild(ele);
		signature.appendChild(doc.createTextNode(Constant.X_CTRLF));

		if(xkeyinfo != null) {

			Element keyinfoelt;
			keyinfoelt = xkeyinfo.toElement(doc);
			// the namespace is already declared on the Signature element
			if(keyinfoelt.getNamespaceURI().equalsIgnoreCase(signature
					.getNamespaceURI())) {
				keyinfoelt.removeAttribute("xmlns:ds");
			}
			signature.appendChild(keyinfoelt);
			signature.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		Log.setMsg("Xsignature.toElement,set Keyinfo");

		if (xobjects != null) {
				// Each XObject builds its element from its own document, set through its
				// setDocument, not from this signature's document.
				for (int i = 0; i < xobjects.size(); i++)
					signature.appendChild(((XObject) xobjects.elementAt(i)).toElement());
				
			
			// Only one X_CTRLF follows the whole run of objects, not one per object.
			signature.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}
		Log.setMsg("Xsignature.toElement,set Objects");

		Log.setMsg("Xsignature.toElement,exit ...");

		return signature;
	}

}
