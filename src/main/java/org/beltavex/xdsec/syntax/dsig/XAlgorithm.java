/*
 * Models one algorithm element and writes it into a DOM document: the element name comes from
 * algType and the Algorithm attribute from uriReference. Constructors and setters only store
 * values, and all output happens in toElement. toElement first turns a positive HMAC output length
 * into an extra param, then builds the element. It then lets processEncContent add key size,
 * nested digest and OAEP children, and finally appends the stored param nodes in order. Each child
 * is followed by an X_CTRLF text node.
 */
package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XAlgorithm {
	
	/**
	 * Appended as-is by processEncContent; under DOM rules, a node that already has a parent is
	 * moved out of it into the new element.
	 */
	Node oaep;
	public String algType;   
	public String uriReference;      
	/**
	 * -1 means unset; toElement writes the length only when it is above zero.
	 */
	int hmacoutputlength = -1; 	  //HMACOutputLength - xmldsig
	int keySize = -1;           // EncryptionMethod - xenc
	
	XAlgorithm xdigest;    	
	
	public Vector params;    // ParamsType

	/**
	 * Called by toElement before the params are appended, so key size, digest and OAEP children
	 * always come before any param nodes.
	 */
	public void processEncContent(Document doc, Element encmethod) {
		// process keysize;
		// process digestmethod        
		// process OAEP params;
		if(keySize>0) {
			Element keysize = XMLUtils.createTextElementInSig(doc,Constant.ENC_KEYSIZE_TAG,Integer.toString(keySize));
			encmethod.appendChild(keysize);
			encmethod.appendChild(doc.createTextNode(Constant.X_CTRLF));

		}
		if(xdigest != null){
			// The nested digest builds its own element recursively with the same document.
			encmethod.appendChild(xdigest.toElement(doc));
			encmethod.appendChild(doc.createTextNode(Constant.X_CTRLF));

		}
		if(oaep != null) {
			encmethod.appendChild(oaep);
			encmethod.appendChild(doc.createTextNode(Constant.X_CTRLF));

		}
	}

	/**
	 * Each node of params is stored in list order; a null list leaves params null, so toElement
	 * appends nothing after the encryption content.
	 */
	public XAlgorithm(String type, String uri, NodeList params) {
		setAlgorithmType(type);
		setAlgorithmUri(uri);
		if (params != null) {
			for (int i = 0; i < params.getLength(); i++)
				addParam(params.item(i));
		}

	}
	public XAlgorithm(String type, String uri) {
		this(type, uri, null);
	}

	public XAlgorithm(String type) {
		this(type, null, null);
	}

	public XAlgorithm() {
		this(null, null, null);
	}

	public void addParam(Node param) {
		if (params == null)
			params= new Vector();

		params.add(param);

	}

	public void setAlgorithmType(String type) {
		this.algType = type;

	}
	public void setAlgorithmUri(String uri) {
		 this.uriReference = uri;

	}

	public void setEncryptionMethod(String algorithm, int keysize,
			XAlgorithm digest, Node oaep) {
		setAlgorithmType(Constant.ENC_ENCRYPTIONMETHOD_TAG);
		this.setAlgorithmUri(algorithm);
		this.keySize = keysize;
		this.xdigest = digest;
		this.oaep = oaep;

	}

	public void setHMACOutputLength(int outputlength) {

		// Only takes effect when the URI equals Constant.ALG_HMAC_URI ignoring case; otherwise the
		// length stays -1 and nothing is written. uriReference must be non-null here, or
		// equalsIgnoreCase throws.
		if (uriReference.equalsIgnoreCase(Constant.ALG_HMAC_URI)) {
			this.hmacoutputlength = outputlength;
			
		}
	}

	public Element toElement(Document doc) {

		Element totalalg;
		
		// E.g. a length of 160 becomes an HMACOutputLength child with text "160", stored in params
		// so it is emitted after any encryption content.
		if (hmacoutputlength > 0) {
			Element outputlength = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_HMACOUTPUTLENGTH_NAME);
			outputlength.appendChild(doc.createTextNode(String.valueOf(hmacoutputlength)));
			addParam(outputlength);
		}

		totalalg = XMLUtils.createElementInSignatureSpace(doc, algType);
		totalalg.setAttribute(Constant.ATT_ALGORITHM,uriReference);
		processEncContent(doc, totalalg);

		if (params != null) {
			totalalg.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for (int i = 0; i < params.size(); i++) {
				totalalg.appendChild((Node) params.elementAt(i));
				totalalg.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
			
		}
		return totalalg;

	}
}
