package org.beltavex.xdsec.syntax.enc;

import java.util.Vector;

import org.beltavex.xdsec.syntax.dsig.XTransform;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * A class for processing of EncryptedType/CipherData/CipherReference element
 *
 * <PRE>
 *   When the encrypted octet sequence is not contained in an element of the document,
 *   a CipherReference element MAY be used to identify a source which, when 
 *   decoded, provides the xenc:CipherValue. For XML documents, the source must
 *   exclude the XML declaration.
 * </PRE>
 */
public class XCipherReference {
    /**
     * Written to the URI attribute even when it was never set.
     */
    String uri;
    Vector xtrans;

    /** constructor */
    public XCipherReference() {
        super();
    }

    /** append a Transform element */
    public void addTransform(XTransform xtran) {
        // The list is created on first use, so a reference with no transforms writes no Transforms
        // element at all.
        if(xtrans == null) xtrans = new Vector();
        xtrans.add(xtran);
    }

    /** set the URI attribute */
    public void setUri(String value) {
        uri = value;
    }

    /** translate XCipherReference to element node */
    public Element toElement(Document doc) {
        Element ref = XMLUtils.createElementInEncryptionSpace(doc, Constant.ENC_CIPHERREFERENCE_TAG);
        ref.setAttribute(Constant.ATT_URI, uri);
        if(xtrans != null) {
            Element trans= XMLUtils.createElementInEncryptionSpace(doc, Constant.TAG_TRANSFORMS_NAME);
            for(int i=0; i<xtrans.size();i++){
                // Each transform builds its own element on every call, so the order of
                // addTransform is kept in the output.
                trans.appendChild((((XTransform)xtrans.elementAt(i)).toElement(doc)));
            }
            ref.appendChild(trans);
        }
        return ref;
    }
}
