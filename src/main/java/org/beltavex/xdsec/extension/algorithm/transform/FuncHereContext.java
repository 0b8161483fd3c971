package org.beltavex.xdsec.extension.algorithm.transform;

import org.apache.xpath.XPathContext;
import org.w3c.dom.Node;

/**
 * This class extends the XPathContext so that the FuncHere can get
 * access to the proper DOM node.
 *
 */
public class FuncHereContext extends XPathContext {
    /**
     * The node that holds the expression is kept as the context owner, so here() can reach it.
     */
    public FuncHereContext(Node xPathExpressionOwningNode) {
        super(xPathExpressionOwningNode);
    }

    private FuncHereContext() {
    }
}
