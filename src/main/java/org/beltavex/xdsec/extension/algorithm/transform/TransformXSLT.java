/*
 * Applies an XSLT stylesheet carried inside a Transform element to the input octets and returns
 * the output as a byte-backed DataObject. The input is first turned into bytes, either read out of
 * a stream or canonicalized from a node-set. The xslt:stylesheet element is then serialized with
 * an identity transformer and parsed again as a stylesheet. Both transformers come from one
 * factory with secure processing turned on, and transformer failures are rewrapped as
 * TransformationException.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TransformXSLT extends TransformAlgorithm 
{
    public TransformXSLT() 
	{
    }

	public DataObject transform(DataObject input,Element ele)
		throws IOException,CanonicalizationException,
		TransformationException 
	{
		try 
		{
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// stylesheets come from the document, so disable extension functions and external access
			tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	
			byte[] data = null;
			// Drains the whole stream into memory in 4096-byte chunks; the loop ends when read
			// returns -1.
			if (input.getType().equals(Constant.DAT_TYPE_STREAM)) {
				InputStream in = input.getDataStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int count;
				while ((count = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, count);
				}
				data = buffer.toByteArray();
			}else if (input.getType().equals(Constant.DAT_TYPE_NODELIST)) {
				// a node-set reaches XSLT as its canonical octets
				data = XMLUtils.canonicalizeNodeList(input.getNodeList(), false);
			}
					
			Source xmlSource = new StreamSource(new ByteArrayInputStream(data));

			//Find the stylesheet element
			Element transformElement = getParameter();
			Document doc;
			doc = transformElement.getOwnerDocument();
			XMLUtils.createXSecCtx( doc, "xslt", "http://www.w3.org/1999/XSL/Transform");
			NodeList xsltNodeList = transformElement.getElementsByTagNameNS(
				"http://www.w3.org/1999/XSL/Transform",
				Constant.TAG_STYLESHEET_NAME);

			//check if the given transform element contains stylesheet element
			Element xsltElement = null;
			if (xsltNodeList == null || xsltNodeList.getLength() == 0)
			{
				Object [] exArgs = { "xslt:stylesheet", "Transform" };
				throw new TransformationException("xml.WrongContent", exArgs );
			}
			else
			{
				xsltElement = (Element)xsltNodeList.item(0);
			}
	    
			//use the extracted stylesheet

			ByteArrayOutputStream os = new ByteArrayOutputStream();
	

			// A transformer made without a stylesheet copies the stylesheet subtree unchanged to
			// bytes, so that it can be compiled from a stream source in the next step.
			Transformer transformer = tFactory.newTransformer();
			DOMSource source  = new DOMSource(xsltElement);
			StreamResult  result  = new StreamResult (os);
			transformer.transform(source, result);

			Source stylesheet = new StreamSource(new ByteArrayInputStream(os.toByteArray()));

			Transformer outputTransformer = tFactory.newTransformer(stylesheet);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult outputTarget = new StreamResult(baos);

			// The input bytes were wrapped as a StreamSource earlier, so they are parsed only
			// here, when the transform runs.
			outputTransformer.transform(xmlSource, outputTarget);
			return new DataObject(baos.toByteArray());
		}catch (TransformerConfigurationException ex) {
			Object [] exArgs = {ex.getMessage()};
			throw new TransformationException("generic.EmptyMessage", exArgs, ex);
		}catch (TransformerException ex) {
			ex.printStackTrace();
			Object [] exArgs = {ex.getMessage()};
			throw new TransformationException("generic.EmptyMessage", exArgs, ex);
		}
	}
}
