package org.beltavex.xdsec.extension.algorithm.transform;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xpath.XPath;
import org.apache.xpath.compiler.FunctionTable;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;

/**
 * Evaluates the XPath expression of a node of the document with here() available. Xalan builds a
 * function table per expression, so here() lives in a table of its own that the expressions are
 * compiled with.
 */
public class XPathFuncHereAPI {
    private static final FunctionTable FUNCTIONS = new FunctionTable();

    static {
        // Installed once when the class loads. All expressions compiled here share the table.
        FUNCTIONS.installFunction("here", FuncHere.class);
    }

    /**
     * @param contextNode the node the expression is evaluated at
     * @param xpathnode the node holding the expression, which here() returns (its parent for text)
     * @param prefixResolver resolves the prefixes of the expression
     */
    public static XObject eval(Node contextNode, Node xpathnode, PrefixResolver prefixResolver)
            throws TransformerException {
        // The expression is xpathnode's value, so xpathnode must be an attribute, text or PI. An
        // element's value is null.
        XPath xpath = new XPath(xpathnode.getNodeValue(), null, prefixResolver, XPath.SELECT, null, FUNCTIONS);
        return xpath.execute(new FuncHereContext(xpathnode), contextNode, prefixResolver);
    }
}
