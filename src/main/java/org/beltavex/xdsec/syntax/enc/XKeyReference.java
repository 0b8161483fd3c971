package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * A class for processing of KeyReference elements
 *
 * <PRE>
 *   KeyReference - a reference to the EncryptedKeys the encrypted the 
 *                  data that is the target of this reference.
 *</PRE>
 */
class XKeyReference {
    NodeList params;
    String uri;

    public XKeyReference(String uri, NodeList params) {
        super();
        this.uri = uri;
        this.params = params;
    }

    /** set the nodelist of the key references */
    public void setParams(NodeList param) {
        params = param;
    }

    /** set URI reference to the EncryptedKey */
    public void setURI(String uri) {
        this.uri = uri;
    }

    /** translate XKeyReference to element node */
    public Element toElement(Document doc) {
        Element el = XMLUtils.createElementInEncryptionSpace(doc, Constant.ENC_KEYREFERENCE_TAG);
        if(uri != null) {
            el.setAttribute("URI", uri);
        }
        // The opening and closing line breaks are written even with no parameters, giving a
        // KeyReference that holds only whitespace.
        el.appendChild(doc.createTextNode(Constant.X_CTRLF));
        if(params != null) {
            // appendChild moves each node out of its parent, which may change a live NodeList,
            // so the nodes are collected before any is appended.
            Node[] nodes = new Node[params.getLength()];
            for(int i=0; i<nodes.length; i++) {
                nodes[i] = params.item(i);
            }
            for(int i=0; i<nodes.length; i++) {
                el.appendChild(nodes[i]);
            }
        }
        el.appendChild(doc.createTextNode(Constant.X_CTRLF));
        return el;
    }
}
