package org.beltavex.xdsec.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList that the transforms fill node by node.
 */
public class HelperNodeList implements NodeList {
	private List<Node> nodes = new ArrayList<Node>();

	public void appendChild(Node node) {
		nodes.add(node);
	}

	public Node item(int index) {
		return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
	}

	public int getLength() {
		return nodes.size();
	}
}
