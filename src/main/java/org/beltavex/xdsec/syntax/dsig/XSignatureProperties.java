/*
 * Collects property elements and writes them, in insertion order, under a properties element in
 * the document set with setDocument, each followed by an X_CTRLF text node.
 */
package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class XSignatureProperties {
	private Vector properties;
	private String id;
	private Document doc;

	/**
	 * Takes an element already built; it is stored as-is and moved under the properties element by
	 * toElement.
	 */
	public void addEProperty(Element e){
		if (properties == null)
			properties = new Vector();
		properties.add(e);
	}
	public void addXProperty(XProperty property) {

		if (properties == null)
			properties = new Vector();
		
		// The XProperty is serialized immediately with the current document, so setDocument must
		// be called before this.
		properties.add(property.toElement(doc));
	}
	public void setDocument(Document doc) {

		this.doc = doc;
	}

	public void setId(String sid) {
		this.id = sid;
	}
	
	public Element toElement() {
		Element rtn = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_PROPERTIES_NAME);

		int i;
		if( properties != null ){
			rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for(i=0;i<properties.size();i++){
				rtn.appendChild((Node)properties.elementAt(i));
				rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));
				
			}
			return rtn;
		}
		else
			return rtn;

	}

}
