package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * A class for processing of EncryptedKey element
 *<PRE>
 *  attributes:
 *    Recipient - identifies the intended recipient of this specific
 *                EncryptedKey element. The intent is to identify
 *                the specific recipient of the EncryptedKey. An 
 *                individual might have his/her asymmetric key 
 *                carried in a KeyName, or the EncryptedKey could
 *                be intended to identify a group (role)
 *   CarriedKeyName - identifies the key that was encrypted with
 *                    this EncryptedKey element. Use id attribute
 *                    to referenc the key (eg ReferenceList)
 *   ReferenceList - is populated with references using DataReference and
 *                   KeyReference
 *
 *</PRE>
 */
public class XEncryptedKey  extends XEncryptedItem implements XKeyType {
    /**
     * Recipient and CarriedKeyName become attributes only when non-null.
     */
    String recipient;
    String carriedKeyName;
    XReferenceList referencelist;

    /** set CarriedKeyName attribute */
    public void setCarriedKeyName(String name) {
        carriedKeyName = name;
    }

    /** set recipient attribute */
    public void setRecipient(String recipent) {
        recipient = recipent;
    }

    /** set ReferenceList optional element */
    public void setReferenceList(XReferenceList xlist) {
        referencelist = xlist;
    }

    /** translate EncryptedKey to element node */
    public Element toElement(Document doc) {
        Element key = XMLUtils.createElementInEncryptionSpace(doc, Constant.ENC_ENCRYPTEDKEY_TAG);

        // The xenc prefix is declared so the EncryptedKey can be serialised on its own.
        key.setAttribute(Constant.ATT_XMLNS+":"+"xenc", Constant.NS_XMLENC_NAME);
        // ReferenceList is appended after the shared EncryptedType children, keeping it after
        // CipherData.
        itemToElement(doc,key);
        if(referencelist != null) {
            key.appendChild(referencelist.toElement(doc));
            key.appendChild(doc.createTextNode(Constant.X_CTRLF));
        }
        // These attributes are set after the children are built; this does not change the children
        // order.
        if(carriedKeyName != null) {
            key.setAttribute( Constant.ATT_CARRIEDKEYNAME, carriedKeyName);
        }
        if(recipient != null) {
            key.setAttribute( Constant.ATT_RECIPIENT, recipient);
        }
        return key;
    }
}
