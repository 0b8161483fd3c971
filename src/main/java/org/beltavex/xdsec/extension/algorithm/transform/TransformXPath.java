/*
 * Applies an XML Signature XPath transform by turning the input into a node set and keeping each
 * node for which the first ds:XPath expression under the transform's parameter is true with that
 * node as context. Stream and byte input are parsed and expanded to every node, attribute and
 * namespace node. A single node is expanded to its own subtree the same way, and a node list is
 * used as is. Kept nodes go, in input order, into a HelperNodeList wrapped in a new DataObject.
 * DOM, XPath, parser and SAX failures are all rethrown as TransformationException.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.HelperNodeList;
import org.beltavex.xdsec.util.Log;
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
 * The <code>TransformXPath</code> class Implements XPath Transform.
 * 
 */

public class TransformXPath extends TransformAlgorithm{

    public TransformXPath() {
        super();        
    }
    
    /**
     * According to the xmldsig assertion, all the based transform must process 
     * the nodelist,not only for node and stream.
     * So we must put all data to a nodelist,and create new nodelist from this.
     */
    
    public DataObject transform(DataObject input, Element sig) throws TransformationException,
                                                        IOException, CanonicalizationException {
        try {
            NodeList inputNodes = null;
            if (input.getType().equals(Constant.DAT_TYPE_STREAM))
                inputNodes = XMLUtils.buildNodeSetFromStream(input.getDataStream(),
                                    "(//. | //@* | //namespace::*)");
            else if (input.getType().equals(Constant.DAT_TYPE_BYTE))
                inputNodes = XMLUtils.buildNodeSetFromStream(new ByteArrayInputStream(input.getBytes()),
                                    "(//. | //@* | //namespace::*)");
            else if (input.getType().equals(Constant.DAT_TYPE_NODE))
                inputNodes = XPathAPI.selectNodeList(input.getDataNode(), "(.//. | .//@* | .//namespace::*)");
            else if (input.getType().equals(Constant.DAT_TYPE_NODELIST))
                inputNodes = input.getNodeList();
            
            // An empty input node set is rejected with an error instead of producing an empty
            // result.
            if (inputNodes.getLength() == 0) {
                Object exArgs[] = { "input node set contains no nodes" };
                throw new TransformationException("generic.EmptyMessage", exArgs);
            }
                        
            // The start and end timings come in named pairs that bracket the element lookup here
            // and the evaluation loop below.
            Log.setStartTime("TransformXPath_getXPath");
            //the ds:XPath in this element we need to compute
            Element transformElement = this.getParameter();
            
            //The XPath operation begin from the the owner document of transformelement.
            Document doc = transformElement.getOwnerDocument();
            XMLUtils.createXSecCtx(doc,"ds",Constant.NS_XMLDSIG_NAME);
            
            //get xpathnodelist in this element, only the first one is used
            NodeList xpathNodeList = 
                transformElement.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME,Constant.TAG_XPATH_NAME);
            
            Element xpathElement = null;
            // A Transform with no ds:XPath child is reported as wrong content, with both element
            // names passed as message arguments.
            if(xpathNodeList == null || xpathNodeList.getLength() == 0)
            {
                Object exArgs[] = { "ds:XPath","Transform" };        
                throw new TransformationException("xml.WrongContent", exArgs);
            }
            xpathElement = (Element)xpathNodeList.item(0);
            Log.setEndTime("TransformXPath_getXPath");
            
            //the result NodeList
            HelperNodeList resultNodes = new HelperNodeList();
            
            // Prefixes in the expression are resolved against the namespace declarations in scope
            // on the ds:XPath element itself.
            PrefixResolverDefault prefixResolver = new PrefixResolverDefault(xpathElement);
            // Only the first child of ds:XPath is taken as the expression, so the text must come
            // first. An empty ds:XPath raises a DOMException, which the catch below wraps as a
            // TransformationException.
            Node xpathnode = xpathElement.getChildNodes().item(0);
            if (xpathnode == null)
                throw new org.w3c.dom.DOMException(org.w3c.dom.DOMException.HIERARCHY_REQUEST_ERR,
                                                "Text must be in ds:Xpath");
            Log.setStartTime("TransformXPath_transform");
            for (int i = 0; i < inputNodes.getLength(); i++) {
                // bool() of a node set is true only when the set is non-empty; for example,
                // 'self::text()' keeps text nodes and drops all others.
                XObject includeInResult = XPathFuncHereAPI.eval(inputNodes.item(i),xpathnode,prefixResolver);
                if (includeInResult.bool())
                    resultNodes.appendChild(inputNodes.item(i));
            }
            Log.setEndTime("TransformXPath_transform");
            
            DataObject result = new DataObject(resultNodes);
            return result;
        }catch (org.w3c.dom.DOMException ex) {
            throw new TransformationException("generic.EmptyMessage", ex);
        } catch (TransformerException ex) {
            // This is the only branch that also prints the stack trace before wrapping the
            // exception.
            ex.printStackTrace();
            throw new TransformationException("generic.EmptyMessage", ex);
        } catch (ParserConfigurationException ex) {
            throw new TransformationException("generic.EmptyMessage", ex);
        } catch (SAXException ex) {
            throw new TransformationException("generic.EmptyMessage", ex);
        }
    }
}
