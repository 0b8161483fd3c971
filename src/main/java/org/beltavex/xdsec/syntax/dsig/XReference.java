/*
 * Describes one reference: its Id, URI and Type attributes, an ordered list of XTransform objects
 * and a digest XAlgorithm. Every way of adding a transform ends in insertTransformAt, which keeps
 * xtrans ordered. toElement fills in a default digest method when none was set. It then writes the
 * attributes, a Transforms wrapper holding each transform, the DigestMethod element and an empty
 * DigestValue, separated by X_CTRLF text nodes.
 */
package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XReference {
	String id;
	String uri;
	String type;
	Vector xtrans;
	XAlgorithm digest;


	public XReference(String id, String uri, String type) {
		this.setId(id);
		this.setURI(uri);
		this.setType(type);

	}

	public XReference(String id, String uri) {
		this(id, uri, null);

	}
	public XReference(String id) {
		this(id, null, null);
	}

	public XReference() {
		this(null, null, null);
	}

	/**
	 * Builds an XTransform from the URI, copies every node of params into it, then appends it at
	 * the end.
	 */
	public void addTransform(String uri, NodeList params) {
		XTransform transform = new XTransform();
		transform.setURI(uri);
		if(params != null){
			for(int i = 0; i<params.getLength(); i++)
				transform.addParam(params.item(i));
		}
		addTransform(transform);
	}
	/**
	 * add a transform directly to the end of the transforms collection
	 * 
	 * @param transform
	 */
	public void addTransform(XTransform transform) {
		insertTransformAt(transform,-1);
	}

	/**
	 * Shorthand for a transform whose URI is Constant.ALG_XPATH_URI carrying the given expression.
	 */
	public void addXpathTransform(String xpathExpr) {
		XTransform transform = new XTransform();
		transform.setURI(Constant.ALG_XPATH_URI);
		transform.setXPath(xpathExpr);
		addTransform(transform);
	}

	public XTransform createTransform() {
		return new XTransform();
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns 0 before any transform has been added, since xtrans is created lazily.
	 */
	public int getTransformCount() {
		if(xtrans == null)
			return 0;
		else
			return xtrans.size();
	}

	public XTransform[] getTransforms() {
		return (XTransform[]) xtrans.toArray(new XTransform[xtrans.size()]);
	}

	public String getType() {
		return type;
	}

	public String getURI() {
		return uri;
	}

	// positions outside 1..size append at the end
	public void insertTransformAt(XTransform transform, int position) {
		if(xtrans == null)
			xtrans = new Vector();

		// Position 0 counts as outside, so nothing can be put first here. With three transforms: 1
		// inserts before the second, 3 adds at the end through add(3, t), and 0, -1 or 4 append.
		if(position > xtrans.size()||position<= 0)
			xtrans.add(transform);
		else
			xtrans.add(position, transform);
	}

	/**
	 * position is a zero-based Vector index; with xtrans null nothing happens, and an index
	 * outside the vector makes Vector.remove throw.
	 */
	public void removeTransformAt(int position) {
		if(xtrans != null)
			xtrans.remove(position);
	}

	public void setDigestMethod(String uri, NodeList params) {
		// Replaces any earlier digest method; the params become child nodes of the DigestMethod
		// element.
		digest = new XAlgorithm(Constant.TAG_DIGESTMETHOD_NAME,uri,params);

	}

	public void setDigestMethod(String uri) {
		setDigestMethod(uri,null);
	}

	public void setId(String string) {
		id = string;
	}

	public void setType(String string) {
		type = string;
	}

	public void setURI(String ref) {
		uri = ref;
	}

	public Element toElement(Document doc) {
		Element ref;
		Element el;

		// The default Constant.DFT_ALG_DIGEST is stored in the field, so it stays set for later
		// calls.
		if(digest == null)
			setDigestMethod(Constant.DFT_ALG_DIGEST); 

		ref = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_REFERENCE_NAME);
		ref.appendChild(doc.createTextNode(Constant.X_CTRLF));

		if(id != null)
			ref.setAttribute(Constant.ATT_ID,id);

		if(type != null)
			ref.setAttribute(Constant.ATT_TYPE,type);

		if(uri != null)
			ref.setAttribute(Constant.ATT_URI,uri);

		// Written only once xtrans has been created by an insert.
		if(xtrans != null) {
			el = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_TRANSFORMS_NAME);
			el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for(int i = 0; i < xtrans.size(); i++) {
				el.appendChild(((XTransform) xtrans.elementAt(i)).toElement(doc));

				el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
			ref.appendChild(el);
			ref.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}

		if(digest != null) {
			ref.appendChild(digest.toElement(doc));
			ref.appendChild(doc.createTextNode(Constant.X_CTRLF));
		}

		// empty DigestValue placeholder
		el = XMLUtils.createElementInSignatureSpace(doc,Constant.TAG_DIGESTVALUE_NAME);

		ref.appendChild(el);
		ref.appendChild(doc.createTextNode(Constant.X_CTRLF));

		return ref;
	}

}
