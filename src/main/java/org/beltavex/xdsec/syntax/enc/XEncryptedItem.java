package org.beltavex.xdsec.syntax.enc;

import java.security.Key;

import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.syntax.keyinfo.XRetrievalMethod;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * the abstract class for processing of XML Encrypting 
 *
 * <PRE>
 *   The abstract superclass of XML Encrypted Data and XML Encrypted Key
 * </PRE>
 */
public abstract class XEncryptedItem {
    String id;
    //EncryptedType
    XEncryptionMethod encMethod;
    XKeyInfo keyinfo;
    XCipherData cipherdata;

    /** add EncryptedKey child element of ds:KeyInfo optionally */
    public void addEncryptedKey(XEncryptedKey key){
        // KeyInfo is created on first use by any of these add methods, so they can be mixed in any
        // order.
        if(keyinfo == null)
            keyinfo = new XKeyInfo();
        keyinfo.addEncryptedKey(key);
    }

    /** add KeyName child element of ds:KeyInfo optionally */
    public void addKeyName(String name) {
    
        if(keyinfo == null) { 
            keyinfo = new XKeyInfo();
        }
        keyinfo.addKeyName(name);
    }

    /** add a key value child element of ds:KeyInfo optionally */
    public void addKeyValue(Key key) {
        if(keyinfo == null) 
            keyinfo = new XKeyInfo();
        keyinfo.addKeyValue(key);
    }
    
    /** add a retrieval method child element of ds:KeyInfo optionally */
    public void addRetrievalMethod(XRetrievalMethod rm) {
        if(keyinfo == null) 
            keyinfo = new XKeyInfo();
        keyinfo.addRetrievalMethod(rm);
    }
    
    /**
     * Writes the Id attribute, then EncryptionMethod, KeyInfo and CipherData in that order,
     * skipping whatever was not set.
     */
    protected void itemToElement(Document doc, Element item) {
        if(id != null) 
            item.setAttribute(Constant.ATT_ID, id);
        if(encMethod != null) {
            // Only EncryptionMethod is preceded by a line break; the later children are each
            // followed by one.
            item.appendChild(doc.createTextNode(Constant.X_CTRLF));
            item.appendChild(encMethod.toElement(doc));
            item.appendChild(doc.createTextNode(Constant.X_CTRLF));
        }
        if(keyinfo != null) {
            item.appendChild(keyinfo.toElement(doc));
            item.appendChild(doc.createTextNode(Constant.X_CTRLF));
        }
        if(cipherdata != null){
            item.appendChild(cipherdata.toElement(doc));
            item.appendChild(doc.createTextNode(Constant.X_CTRLF));
        }
    }
    
    /** set CipherData child element of this EncryptedData/EncryptedKey */
    public void setCipherData(XCipherData xcipher) {
        // Replaces any CipherData built earlier by setCipherReference or setCipherValue.
        cipherdata = xcipher;
    }
    
    /** set CipherReference child element of CipherData optionally */
    public void setCipherReference(XCipherReference reference) {
        if(cipherdata == null) 
            cipherdata = new XCipherData();
        // Setting a reference clears a cipher value set earlier, and the reverse also holds.
        cipherdata.setCipherReference(reference);
    }
    
    /** set CipherValue child element of CipherData optionally */
    public void setCipherValue(String value) {
        if(cipherdata == null) 
            cipherdata = new XCipherData();
        cipherdata.setCipherValue(value);
    }
    
    /** set EncryptionMethod optional child element --- see XEncryptionMethod */
    public void setEncryptionMehtod(XEncryptionMethod xencMethod) {
        encMethod = xencMethod;
    }

    /** set EncryptionMethod optional child element --- see XEncryptionMethod */
    public void setEncryptionMethod(String uri, NodeList params) {
        // The element name passed as the algorithm type is the EncryptionMethod tag.
        XEncryptionMethod em = new XEncryptionMethod(Constant.ENC_ENCRYPTIONMETHOD_TAG);
        em.setAlgorithmUri(uri);
        // A null list means no parameters; nodes are taken in list order.
        if(params != null) {
            for(int i=0; i<params.getLength(); i++) 
                em.addParam(params.item(i));
        }
        setEncryptionMehtod(em);
    }

    /** set EncryptionMethod optional child element --- see XEncryptionMethod */
    public void setEncryptionMethod(String uri) {
        // A null list adds no parameters.
        setEncryptionMethod(uri, null);
    }

    /** set ID attribute optionally */
    public void setId(String sid) {
        this.id = sid;
    }

    /** set KeyInfo optional child element */
    public void setKeyInfo(XKeyInfo keyinfo) {
        this.keyinfo = keyinfo;
    }
    
    public abstract Element toElement(Document doc);
}
