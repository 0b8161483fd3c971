package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.syntax.dsig.XAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  A class for processing of EncryptedType/CipherData element
 *
 *<PRE>
 *   CipherData containers of the cipher data. It can have two children
 *     element:
 *        CipherValue - the encrypted octet sequence is base64 encoded and
 *                     embedded here.
 *        CipherReference - A CipherReference element points to a location
 *                          containing the cipher data as an octet stream.
 *</PRE>
 */ 
public class XCipherData {
    XCipherReference reference;
    String ciphervalue;
    XAlgorithm digestmethod;
    String digestvalue;

    /** set CipherReference child */
    public void setCipherReference(XCipherReference reference) {
        // CipherValue and CipherReference exclude each other; setting one clears the other so only
        // one is written out.
        this.reference = reference;
        this.ciphervalue = null;
    }

    /** set CipherValue child */
    public void setCipherValue(String value) {
        this.ciphervalue = value;
        this.reference = null;
    }

    /** set digest value */
    public void setDigest(XAlgorithm method, String value){
        this.digestmethod = method;
        this.digestvalue = value;
    }

    /** translate XCipherData to element node */
    public Element toElement(Document doc) {
        Element cipherdata = XMLUtils.createElementInEncryptionSpace(doc, Constant.ENC_CIPHERDATA_TAG);
        // The value element sits between two line breaks, while a reference is appended with none.
        if(ciphervalue != null) {
            Element el = XMLUtils.createTextElementInEnc(doc, Constant.ENC_CIPHERVALUE_TAG, ciphervalue);
            cipherdata.appendChild(doc.createTextNode(Constant.X_CTRLF));
            cipherdata.appendChild(el);
            cipherdata.appendChild(doc.createTextNode(Constant.X_CTRLF));
        }
        if(reference != null){
            cipherdata.appendChild(reference.toElement(doc));
        }
        // With a digest method the method element is followed by a CipherValue element
        // holding digestvalue.
        if(digestmethod != null){
            cipherdata.appendChild(digestmethod.toElement(doc));
            Element elem=XMLUtils.createTextElementInEnc(doc, Constant.ENC_CIPHERVALUE_TAG, digestvalue);
            cipherdata.appendChild(elem);
        }
        return cipherdata;
    }

}
