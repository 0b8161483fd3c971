/*
 * Holds the content of an Object element plus optional Id, Encoding and MimeType attributes, and
 * builds it in the document set through setDocument. Every add method funnels into addContent,
 * which stores DOM nodes in insertion order. Manifests and signature properties are turned into
 * elements when they are added, not when toElement runs. toElement then appends the stored nodes,
 * each followed by an X_CTRLF text node.
 */
package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XObject {
	private String mimeType;
	private String encode;
	private String id;
	private Vector content;
	/**
	 * Set the document with setDocument before adding string content or calling toElement, since
	 * both use it.
	 */
	private Document doc;
	public XObject() {
	}

	private void addContent(Object content){
		if(this.content == null)
			this.content = new Vector();

		this.content.add(content);
	}
	public void addManifest(XManifest manifest){
		// The manifest is serialized now, so changes made to it afterwards do not reach this
		// object.
		addContent(manifest.toElement());
	}

	public void addNodeContent(Node node){
		addContent(node);
	}

	public void addNodeListContent(NodeList nodelist){
		if(nodelist != null){
			// Items are stored one by one in list order; a null list adds nothing.
			for(int i = 0; i < nodelist.getLength();i++ )
				addContent((Node)nodelist.item(i));
		}
	}
	public void addProperty(XSignatureProperties signatureproperties){
		addContent(signatureproperties.toElement());
	}
	public void addStringContent(String strcontent){
		addContent(doc.createTextNode(strcontent));
	}

	public String getEncoding() {
		return encode;
	}

	public String getId() {
		return id;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setDocument(Document doc) {
		this.doc = doc;
	}

	public void setEncoding(String string) {
		encode = string;
	}

	public void setId(String string) {
		id = string;
	}

	public void setMimeType(String string) {
		mimeType = string;
	}

	public Element toElement() {
		Element rtn = XMLUtils.createElementInSignatureSpace(doc,Constant.TAG_OBJECT_NAME);

		if(id != null)
			rtn.setAttribute(Constant.ATT_ID,id);
		if(encode != null)
			rtn.setAttribute(Constant.ATT_ENCODE,encode);
		if(mimeType != null)
			rtn.setAttribute(Constant.ATT_MIMETYPE,mimeType);


		if(content != null ){
			rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));

			for(int i=0;i<content.size();i++){
				// appendChild moves each stored node under this element, so a node taken from
				// elsewhere in a tree leaves its old position.
				rtn.appendChild((Node)content.elementAt(i));
				rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));

			}
			return rtn;
		}
		else
			return rtn;
	}

}
