/*
 * Builds an algorithm element in the encryption namespace whose tag name is algType. It sets the
 * Algorithm attribute, adds the inherited content from processEncContent, and then adds each
 * stored parameter node followed by X_CTRLF. The shorter constructors pass nulls to the
 * three-argument one.
 */
package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.syntax.dsig.XAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * A class for processing of XML Encryption Method Element
 */
class XEncryptionMethod extends XAlgorithm {
    /** constructor*/
    public XEncryptionMethod(String algType, String uri, NodeList params) {
        super();
        setAlgorithmType(algType);
        setAlgorithmUri(uri);
        if(params != null) {
            for (int i=0; i<params.getLength(); i++) {
                // Parameter nodes are kept in list order and appended to the element only in
                // toElement.
                this.params.add(params.item(i));
            }
        }
    }

    public XEncryptionMethod(String algType, String uri) {
        this(algType, uri, null);
    }
    
    public XEncryptionMethod(String algType) {
        this(algType,null,null);
    }
    
    public XEncryptionMethod() {
        this(null,null,null);
    }
    
    /** translate XEncryptionMethod Element to Element*/
    public Element toElement(Document doc) {
        Element alg = XMLUtils.createElementInEncryptionSpace(doc, algType);
    
        alg.setAttribute(Constant.ATT_ALGORITHM,uriReference);
        // Runs before the parameters are appended, so its content comes first inside the element.
        processEncContent(doc,alg);
        if(params!=null) {
            alg.appendChild(doc.createTextNode(Constant.X_CTRLF));
            for(int i=0; i<params.size(); i++) {
                alg.appendChild((Node)params.elementAt(i));
                alg.appendChild(doc.createTextNode(Constant.X_CTRLF));
            }
        }
        return alg;
    }
}
