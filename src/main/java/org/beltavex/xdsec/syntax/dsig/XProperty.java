/*
 * Gathers arbitrary DOM nodes for one signature property and writes them, in insertion order,
 * under a property element in the given document, each followed by an X_CTRLF text node.
 */
package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XProperty {
	private String id;
	private String target;
	private Vector nodes;
	public XProperty(){

	}
	
	public void addNode(Node node) {

		// Created lazily, so an empty property keeps nodes null and toElement adds no content or
		// line text.
		if(nodes == null)
			nodes = new Vector();

		nodes.add(node);
	}
	public void addNodeList(NodeList nodelist) {

		if(nodelist != null){
			// Nodes are stored in list order; a null list adds nothing.
			for(int i=0; i < nodelist.getLength(); i++)
				addNode(nodelist.item(i));
		}
		
	}



	public void setId(String sid) {
		this.id = sid;
	}

	public void setTarget(String uri) {
		this.target = uri;
	}

	/**
	 * The id and target, when set, are written as the Id and Target attributes. The output also holds
	 * the child nodes.
	 */
	public Element toElement(Document doc) {
		Element rtn = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_PROPERTY_NAME);
		if (target != null)
			rtn.setAttribute("Target", target);
		if (id != null)
			rtn.setAttribute("Id", id);

		int i;
		if( nodes != null ){
			rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));
			for(i=0;i<nodes.size();i++){
				rtn.appendChild((Node)nodes.elementAt(i));
				rtn.appendChild(doc.createTextNode(Constant.X_CTRLF));

			}
		}
		return rtn;
	}

}
