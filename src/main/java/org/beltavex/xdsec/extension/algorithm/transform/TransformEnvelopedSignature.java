/*
 * Removes the nodes of a signature element from an input node set, keeping every other input node
 * in its original order. transform accepts either a stream, parsed into a node set of all nodes,
 * attributes and namespace nodes, or an existing node list. It then selects the nodes under sig
 * with XPath and copies each input node that is not among them into a HelperNodeList. Parsing,
 * XPath and I/O failures all surface as TransformationException.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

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
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The <code>TransformEnvelopedSignature</code> class Implements Enveloped
 * Transform. All nodes of the signature element are removed from the input
 * node set.
 * 
 */
public class TransformEnvelopedSignature extends TransformAlgorithm {

    public DataObject transform(DataObject input, Element sig)
            throws IOException, CanonicalizationException, TransformationException {

        try {
            NodeList inputNodes = null;
            // Any other input type leaves inputNodes null and is rejected just below.
            if (input.getType().equals(Constant.DAT_TYPE_STREAM))
                inputNodes = XMLUtils.buildNodeSetFromStream(input.getDataStream(),
                                            "(//. | //@* | //namespace::*)");
            else if (input.getType().equals(Constant.DAT_TYPE_NODELIST))
                inputNodes = input.getNodeList();

            if (inputNodes == null) {
                Object exArgs[] = { "input type is not a node set or stream" };
                throw new TransformationException("generic.EmptyMessage", exArgs);
            }

            // An empty node set is rejected instead of being passed on as an empty result.
            if (inputNodes.getLength() == 0) {
                Object exArgs[] = { "input node set contains no nodes" };
                throw new TransformationException("generic.EmptyMessage", exArgs);
            }

            HelperNodeList resultNodes = new HelperNodeList();

            //the query string to find the nodes belong to signature element
            String Signature = "(.//. | .//@*)[not(self::comment())]";
            //owner document of the transform element
            Document doc = this.getParameter().getOwnerDocument();
            XMLUtils.createXSecCtx(doc, "ds", Constant.NS_XMLDSIG_NAME);
            Log.setStartTime("TransformEnveloped_selectNodeList");
            // The query runs with sig as context node, so only sig itself, its descendants and
            // their attributes are collected.
            NodeList sigNodes = XPathAPI.selectNodeList(sig, Signature);
            Log.setEndTime("TransformEnveloped_selectNodeList");
            Log.setStartTime("TransformEnveloped_transform");
            // Each input node is compared with every signature node using equals, so the cost
            // grows with the product of both sizes; 1,000 input nodes against 50 signature nodes
            // need up to 50,000 comparisons.
            for (int i = 0; i < inputNodes.getLength(); i++) {
                Node currentContextNode = inputNodes.item(i);
                boolean issignode = false;
                //if the node belong to signature element , then do nothing else append it to result nodes
                for(int j = 0;j < sigNodes.getLength(); j++)
                {
                    if(currentContextNode.equals(sigNodes.item(j)))
                    {
                        issignode = true;
                        break;
                    }
                }
                // Nodes not found in the signature are appended as they are met, so the result
                // keeps the order of the input list.
                if(!issignode)
                    resultNodes.appendChild(currentContextNode);
            }
            Log.setEndTime("TransformEnveloped_transform");
            DataObject result = new DataObject(resultNodes);
            return result;
        } catch (IOException ex) {
            // Each caught exception is wrapped under the same key with the cause kept; only the
            // XPath and parser configuration cases also log the message.
            throw new TransformationException("empty", ex);
        } catch (SAXException ex) {
            throw new TransformationException("empty", ex);
        } catch (TransformerException ex) {
            Log.setMsg(ex.getMessage());
            throw new TransformationException("empty", ex);
        } catch (ParserConfigurationException ex) {
            Log.setMsg(ex.getMessage());
            throw new TransformationException("empty", ex);
        }
    }

}
