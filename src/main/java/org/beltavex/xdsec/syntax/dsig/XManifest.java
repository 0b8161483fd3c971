/*
 * Collects XReference objects and serializes them, in insertion order, as a Manifest element in
 * the document given to the constructor, with an Id attribute when one is set.
 */
package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XManifest {
	Vector refs;
	String id;
	Document doc;
	public XManifest(Document doc) {
		this.doc = doc;
	}

	public void addReference(XReference reference) {
		// Created on first add, so refs stays null for an empty manifest and toElement then
		// returns the bare element.
		if (refs == null)
			refs = new Vector();
		refs.add(reference);

	}

	public XReference createReference() {
		return new XReference();
	}

	public String getId() {
		return id;
	}

	public XReference[] getReferences() {
		return (XReference[]) refs.toArray(new XReference[refs.size()]);
	}

	public void removeReference(XReference reference) {
		refs.remove(reference);
	}

	public void setId(String string) {
		id = string;
	}


	public Element toElement() {
		Element el = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_MANIFEST_NAME);
		if (id != null)
			el.setAttribute(Constant.ATT_ID,id);

		if (refs != null) {
			el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			// Each reference builds its own element from the manifest's document, followed by an
			// X_CTRLF text node.
			for (int i = 0; i < refs.size(); i++) {
				el.appendChild(((XReference)refs.elementAt(i)).toElement(doc));
				el.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
			return el;
		} else
			return el;
	}

}
