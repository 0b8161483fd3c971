/*
 * Canonicalizes a DOM node or node list through XMLUtils. Whether comments are kept depends on the
 * URI this instance was given.
 */
package org.beltavex.xdsec.extension.algorithm;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CanonicalAlgorithmImpl extends CanonicalizationAlgorithm {

	public byte[] canonicalize(NodeList input) 
	{
		return XMLUtils.canonicalizeNodeList(input, this.withComment());
	}

	public byte[] canonicalizeNode(Node input) 
	{
		return XMLUtils.canonicalizeNode(input, this.withComment());
	}
	
	/**
	 * Only the with-comments canonicalization URI yields true; the plain URI and any other URI
	 * yield false. A null URI makes equals throw NullPointerException.
	 */
	private boolean withComment()
	{
		if(this.getURI().equals(Constant.ALG_CANONICALIZATION_URI))
		{
			return false;
		}
		else if(this.getURI().equals(Constant.ALG_CANONICALIZATIONWC_URI))
		{
			return true;
		}
		return false;
	}

}
