package org.beltavex.xdsec.syntax.keyinfo;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a ds:RetrievalMethod element: a reference to key information held elsewhere.
 */
public class XRetrievalMethod implements XKeyType {
	String uri;
	String type;

	/**
	 * @param uri where the key information is
	 * @param type the type of key information there (e.g. the ds namespace + "X509Data"), may be null
	 */
	public XRetrievalMethod(String uri, String type) {
		this.uri = uri;
		this.type = type;
	}

	public Element toElement(Document doc) {
		Element rm = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_RETIREVALMETHOD_NAME);
		// URI is always written.
		rm.setAttribute(Constant.ATT_URI, uri);
		// Type is optional and left out when null.
		if (type != null)
			rm.setAttribute(Constant.ATT_TYPE, type);
		return rm;
	}
}
