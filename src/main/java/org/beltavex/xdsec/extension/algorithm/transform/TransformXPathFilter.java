/*
 * Filters an input node set by a sequence of XPath expressions held in the element children of the
 * transform's parameter element. The input, either a stream parsed into all nodes, attributes and
 * namespace nodes or an existing node list, is copied into oldVec and outputVec. Each filter child
 * evaluates its expression against the parameter's owner document, expands the selected nodes into
 * their subtrees, and intersects, subtracts or unions that set with outputVec. The surviving nodes
 * are returned as a HelperNodeList, and DOM, XPath and parser failures become
 * TransformationException.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.HelperNodeList;
import org.beltavex.xdsec.util.XMLUtils;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The <code>TransformXPathFilter</code> class Implements Xpath Filter
 * Transform.
 * 
 */

public class TransformXPathFilter extends TransformAlgorithm {

    public TransformXPathFilter() {
        super();
    }

    public DataObject transform(DataObject input, Element sig)
            throws TransformationException, IOException, CanonicalizationException {

        try {
            NodeList inputNodes = null;
            if (input.getType().equals(Constant.DAT_TYPE_STREAM))
                inputNodes = XMLUtils.buildNodeSetFromStream(input.getDataStream(),
                                            "(//. | //@* | //namespace::*)");
            else if (input.getType().equals(Constant.DAT_TYPE_NODELIST))
                inputNodes = input.getNodeList();
            
            if (inputNodes.getLength() == 0) {
                Object exArgs[] = { "input node set contains no nodes" };
                throw new TransformationException("generic.EmptyMessage", exArgs);
            }
                        
            // oldVec keeps the original input unchanged, so union steps can only add nodes that
            // were in the input.
            Vector oldVec = new Vector();
            for (int i = 0; i < inputNodes.getLength(); i++)
                oldVec.addElement(inputNodes.item(i));

            // filtering starts from the whole input and never goes beyond it
            Vector outputVec = new Vector(oldVec);
            HelperNodeList resultNodes = new HelperNodeList();
            Element transformElement = this.getParameter();
            Document doc = transformElement.getOwnerDocument();
            
            NodeList xpathElement = transformElement.getChildNodes();
            // Only the total child count is checked, so a parameter holding only text children
            // passes here and the loop below applies no filter, returning the input unchanged.
            if(xpathElement == null || xpathElement.getLength() == 0)
            {
                Object exArgs[] = { "ds:XPath","Transform" };        
                throw new TransformationException("xml.WrongContent", exArgs);
            }

            // Filters apply one after another in child order, each working on the output of the
            // previous one.
            for (int i = 0; i < xpathElement.getLength(); i++) {
                //only element children carry an XPath filter
                if (xpathElement.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element focuselt = (Element) xpathElement.item(i);
                    // Prefixes in the expression are resolved against the namespace declarations
                    // in scope on the filter element itself.
                    PrefixResolverDefault prefixResolver = new PrefixResolverDefault(focuselt);
                    // The expression is read from the first child node only; a filter element
                    // without children fails with a DOMException that is wrapped below.
                    Node xpathnode = focuselt.getChildNodes().item(0);
                    if (xpathnode == null)
                        throw new org.w3c.dom.DOMException(org.w3c.dom.DOMException.HIERARCHY_REQUEST_ERR,
                                                        "Text must be in ds:Xpath");

                    String type = focuselt.getAttribute(Constant.ATT_FILTER);
                    // The expression is evaluated with the whole document as context node, not
                    // with the input nodes.
                    XObject xpathObject = XPathAPI.eval(doc, xpathnode.getNodeValue(), prefixResolver);
                    NodeList xpathNodeList = xpathObject.nodelist();
                    Set focus = new HashSet();
                    // Each selected node is expanded to itself, its descendants, their attributes
                    // and namespace nodes, without comments, and all of them go into one set, so
                    // duplicates collapse.
                    for (int j = 0; j < xpathNodeList.getLength(); j++) {
                        // select nodes == nodes from xpathNodeList.item(j) +
                        // attr.nodes from xpathNodeList.item(j) +
                        // namespace nodes from xpathNodeList.item(j)
                        NodeList focusNodes = XPathAPI.selectNodeList(xpathNodeList.item(j),
                                "(.//. | .//@* | .//namespace::*)[not(self::comment())]");
                        for (int n = 0; n < focusNodes.getLength(); n++)
                            focus.add(focusNodes.item(n));
                    }
                    // Example: input [A,B,C,D]; an intersect filter with focus {B,C} leaves [B,C],
                    // a following subtract with {C} leaves [B], and a union with {A,D} then gives
                    // [B,A,D]. A filter attribute matching none of the three values, ignoring
                    // case, leaves outputVec unchanged.
                    if (type.equalsIgnoreCase(Constant.ATT_FILTER_INTERSECT)) {
                        outputVec.retainAll(focus);
                    } else if (type.equalsIgnoreCase(Constant.ATT_FILTER_SUBTRACT)) {
                        outputVec.removeAll(focus);
                    } else if (type.equalsIgnoreCase(Constant.ATT_FILTER_UNION)) {
                        // Union walks oldVec, so added nodes come only from the input and are
                        // appended after the kept ones in input order.
                        for (int n = 0; n < oldVec.size(); n++) {
                            Object elt = oldVec.elementAt(n);
                            if (focus.contains(elt) && !outputVec.contains(elt))
                                outputVec.addElement(elt);
                        }
                    }
                }

            }

            for(int i = 0; i < outputVec.size(); i++)                    
            {
                resultNodes.appendChild((Node)outputVec.elementAt(i));
            }
            DataObject result = new DataObject(resultNodes);
            return result;

        } catch (DOMException ex) {
            throw new TransformationException("generic.EmptyMessage", ex);
        } catch (TransformerException ex) {
            throw new TransformationException("generic.EmptyMessage", ex);
        } catch (ParserConfigurationException ex) {
            throw new TransformationException("generic.EmptyMessage", ex);
        } catch (SAXException ex) {
            throw new TransformationException("generic.EmptyMessage", ex);
        }
    }

}
