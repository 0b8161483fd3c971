package org.beltavex.xdsec.extension.algorithm.transform;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xml.dtm.DTM;
import org.apache.xpath.NodeSetDTM;
import org.apache.xpath.XPathContext;
import org.apache.xpath.functions.Function;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;

/**
 * The XML Signature XPath function here(): the node-set holding the attribute or processing
 * instruction that carries the expression, or the element whose text it is. The node comes from
 * the FuncHereContext the expression is run with.
 */
public class FuncHere extends Function {

    public XObject execute(XPathContext xctxt) throws TransformerException {
        XNodeSet nodes = new XNodeSet(xctxt.getDTMManager());
        Object owner = xctxt.getOwnerObject();
        // Without a Node owner, here() gives an empty node-set rather than an error.
        if (!(owner instanceof Node))
            return nodes;
        int here = xctxt.getDTMHandleFromNode((Node) owner);
        DTM dtm = xctxt.getDTM(here);
        // For an expression held in text, here() returns the parent element, as XML Signature
        // defines.
        if (dtm.getNodeType(here) == Node.TEXT_NODE || dtm.getNodeType(here) == Node.CDATA_SECTION_NODE)
            here = dtm.getParent(here);
        NodeSetDTM nodeSet = nodes.mutableNodeset();
        nodeSet.addNode(here);
        nodeSet.detach();
        return nodes;
    }

    /**
     * Nothing to fix up, since here() takes no arguments.
     */
    public void fixupVariables(Vector vars, int globalsSize) {
    }
}
