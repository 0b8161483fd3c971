/*
 * Collects DataReference and KeyReference entries and writes them into a ReferenceList element.
 * Each child element is built only when toElement runs. All data references come first and all key
 * references follow, whatever order they were added in, with X_CTRLF after the opening tag and
 * after each child.
 */
package org.beltavex.xdsec.syntax.enc;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * A class for processing of ReferenceList element
 */
public class XReferenceList {
    /**
     * Both lists stay null until their first add, and toElement skips a null list.
     */
    Vector dataRefs, keyRefs;

    /** add a DataReference child element, see XDataReference */
    public void addDataReference(String uri, NodeList params) {
        if(dataRefs == null) {
            dataRefs = new Vector();
        }
        // Only the URI and the node list are stored here, so the parameter nodes are moved into
        // the new element when toElement runs.
        XDataReference data = new XDataReference(uri, params);
        dataRefs.add(data);
    }

    /** add a KeyReference child element, see XKeyReference */
    public void addKeyReference(String uri, NodeList params) {
        if(keyRefs == null) { 
            keyRefs = new Vector();
        }
        XKeyReference data = new XKeyReference(uri, params);
        keyRefs.add(data);
    }

    /** translate XReferenceList to element node */
    public Element toElement(Document doc) {
        Element el = XMLUtils.createElementInEncryptionSpace(doc, Constant.ENC_REFERENCELIST_TAG);
        el.appendChild(doc.createTextNode(Constant.X_CTRLF));
        if(dataRefs != null) {
            for(int i=0; i<dataRefs.size(); i++) {
                el.appendChild(((XDataReference)dataRefs.elementAt(i)).toElement(doc));
                el.appendChild(doc.createTextNode(Constant.X_CTRLF));
            }
        }
        if(keyRefs != null) {
            for(int i=0; i<keyRefs.size(); i++) {
                el.appendChild(((XKeyReference)keyRefs.elementAt(i)).toElement(doc));
                el.appendChild(doc.createTextNode(Constant.X_CTRLF));
            }
        }
        return el;
    }
}
