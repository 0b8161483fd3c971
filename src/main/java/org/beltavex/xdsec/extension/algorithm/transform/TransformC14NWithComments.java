/*
 * Canonicalizes the transform input with comments kept and returns the canonical bytes as a
 * stream-backed DataObject. A node list or single node is serialized as a subset; bytes or a
 * stream are parsed into a DOM document first and serialized whole. Apart from passing true
 * instead of false to XPathCanonicalizer, the logic matches TransformC14N.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XPathCanonicalizer;
import org.w3c.dom.Element;

/**
 * The <code>TransformC14NWithComments</code> class Implements C14N With
 * Comments Transform.
 *
 */

public class TransformC14NWithComments extends TransformAlgorithm {

    public TransformC14NWithComments() {
        super();
    }

    public DataObject transform(DataObject input, Element sig)
            throws IOException, CanonicalizationException, TransformationException {
        byte[] result = null;

        try {
            if (input.getType().equals(Constant.DAT_TYPE_NODELIST)) {
                result = XPathCanonicalizer.serializeSubset(input.getNodeList(), true);
            } else if (input.getType().equals(Constant.DAT_TYPE_NODE)) {
                result = XPathCanonicalizer.serializeSubset(input.getDataNode(), true);
            } else if (input.getType().equals(Constant.DAT_TYPE_STREAM) || input.getType().equals(Constant.DAT_TYPE_BYTE)) {
                // Raw input is parsed because serializeAll needs a Document; bytes are wrapped in
                // a ByteArrayInputStream, streams are used as they are.
                org.xml.sax.InputSource in = null;
                if (input.getType().equals(Constant.DAT_TYPE_BYTE)){
                    ByteArrayInputStream bais = new ByteArrayInputStream(input.getBytes());
                    in = new org.xml.sax.InputSource(bais);
                }else {
                    in = new org.xml.sax.InputSource(input.getDataStream());
                }
                javax.xml.parsers.DocumentBuilderFactory dfactory = javax.xml.parsers.DocumentBuilderFactory
                        .newInstance();
                // Namespace-aware parsing keeps the namespace URIs and prefixes the canonical form
                // has to write out.
                dfactory.setNamespaceAware(true);
                // do not resolve external entities of untrusted input
                dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // Both features are set before newDocumentBuilder, so the builder built on the
                // next line has them.
                dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                javax.xml.parsers.DocumentBuilder db = dfactory.newDocumentBuilder();
                org.w3c.dom.Document document = db.parse(in);
                result = XPathCanonicalizer.serializeAll(document, true);
            }
        } catch (javax.xml.parsers.ParserConfigurationException ex) {
            // Configuration and parse failures are wrapped in IOException, keeping the original
            // exception as the cause.
            throw new IOException(ex.getMessage(), ex);
        } catch (org.xml.sax.SAXException ex) {
            throw new IOException(ex.getMessage(), ex);
        }

        // A new stream over the result lets the next step read the canonical bytes from position
        // zero.
        ByteArrayInputStream bais = new ByteArrayInputStream(result);
        return new DataObject(bais);
    }

}
