/*
 * Decrypts, in place, each xenc EncryptedData element in the document that owns the transform's
 * parameter element, skipping those that the parameter's child elements name by URI. transform()
 * first collects the URI attribute of each child element. It then walks the document's
 * EncryptedData elements, recovers the key bytes from each one's first EncryptedKey descendant and
 * hands them to EncryptedData to restore the content. The two-argument transform returns its input
 * unchanged, so the decryption happens only as a side effect on the document.
 */
package org.beltavex.xdsec.extension.algorithm.transform;

import java.io.IOException;
import java.security.Key;
import java.util.Vector;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.enc.EncryptedData;
import org.beltavex.xdsec.core.enc.EncryptedKey;
import org.beltavex.xdsec.core.exception.CanonicalizationException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.TransformAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The <code>DecryptionTransform</code> class Implements transformation
 * algorithm : <code> Decryption </code>
 * 
 *
 */
public class DecryptionTransform extends TransformAlgorithm {

    public DecryptionTransform() {
        super();
    }

    public void transform() throws TransformationException {
        Element tran = this.getParameter();
        Vector tranURI = new Vector();
        tranURI.removeAllElements();

        NodeList exceptNode = tran.getChildNodes();

        for (int i = 0; i < exceptNode.getLength(); i++) {
            // Node type 1 is ELEMENT_NODE, so text and comment children between the exception
            // elements are ignored.
            if (exceptNode.item(i).getNodeType() == 1) {
                String uri = ((Element) exceptNode.item(i)).getAttribute(Constant.ATT_URI);
                if (uri != null)
                    tranURI.addElement(uri);
            }
        }

        NodeList encryptNode = tran.getOwnerDocument().getElementsByTagNameNS(Constant.NS_XMLENC_NAME, Constant.ENC_ENCRYPTEDDATA_TAG);
        // the list is live: a restored EncryptedData leaves it, so only one left in place is stepped over
        int i = 0;
        while (i < encryptNode.getLength()) {
            String idstr = ((Element) encryptNode.item(i)).getAttribute(Constant.ATT_ID);
            // Exception URIs are same-document references, so the Id is matched with a leading
            // '#'; for example, Id "enc1" is skipped when the list holds "#enc1".
            if ((idstr != null) && tranURI.contains("#" + idstr)) {
                i++;
                continue;
            }
            Element decryptNode = (Element) encryptNode.item(i);
            Element encryptkey = (Element)decryptNode.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, Constant.ENC_ENCRYPTEDKEY_TAG).item(0); 
            Key key=null;
            byte[]result = null;
            
            try {
                EncryptedKey encKey = new EncryptedKey();
                encKey.setEncKey(encryptkey);
                // The wrapped key is decrypted with a null Key and an empty string, and any
                // failure is rethrown as a TransformationException.
                result = encKey.decrypt(key,"");
            } catch (Exception e) {
                throw new TransformationException("generic.EmptyMessage", e);
            }
            
            // the key octets become a key of the EncryptedData's own algorithm
            EncryptedData encData = new EncryptedData();
            
            try {
                encData.setEncData(decryptNode);
                encData.decrypt(result,"",true);
            } catch (Exception e) {
                throw new TransformationException("generic.EmptyMessage", e);
            }
            // If decryption replaced the element, the live list has already shrunk and index i
            // points at the next EncryptedData. If the same element is still there, i must
            // advance, or the loop would process it again without end.
            if (encryptNode.item(i) == decryptNode)
                i++;
        }

    }

    public DataObject transform(DataObject data, Element sig)
            throws IOException, CanonicalizationException, TransformationException {
        // Returns the input as is, because the work is done by the no-argument transform().
        return data;
    }
}
