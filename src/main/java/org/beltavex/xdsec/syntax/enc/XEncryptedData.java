package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * A class for processing of EncryptedData element
 */
public class XEncryptedData  extends XEncryptedItem {
    String type;

    /** set type of the EncryptedItem */
    public void setType(String stype) {
        this.type = stype;
    }

    /** translate EncryptedData to element node */
    public Element toElement(Document doc) {
        Element data = XMLUtils.createElementInEncryptionSpace(doc, Constant.ENC_ENCRYPTEDDATA_TAG);

        // The xenc prefix is declared on this element so it serialises on its own, separate from
        // the document.
        data.setAttribute(Constant.ATT_XMLNS+":"+"xenc", Constant.NS_XMLENC_NAME);
        // The shared children are built first and the Type attribute set afterwards; attribute
        // order has no effect on the child order.
        itemToElement(doc,data);
        if(type != null) {
            data.setAttribute( Constant.ATT_TYPE, type);
        }
        return data;
    }
    
}
