package org.beltavex.xdsec.syntax.enc;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class for processing of EncryptedData/DataReference and EncryptedKey/DataReference elements
 *
 * <PRE>
 *   The data reference element has a URI attribute that points to the 
 *   EncryptedData and, when parameters are given, a Transforms child
 *   element holding them.
 * </PRE>
 */
class XDataReference {
  String uri;
  NodeList params;

  /**
   * constructor 
   * @param uri the URI
   * @param params the list of parameter's node
   */ 
  public XDataReference(String uri, NodeList params) {
    this.uri = uri;
    this.params = params;
  }

    /** set the list of parameters */
    public void setParams(NodeList params) {
        this.params = params;
    }

    /** set the URI pointing to the EncryptedData */
    public void setURI(String uri) {
        this.uri = uri;
    }

    /** translate DataReference to element node */
    public Element toElement(Document doc) {
        Element dataref = XMLUtils.createElementInEncryptionSpace(doc, Constant.ENC_DATAREFERENCE_TAG);
        // The attribute name is given literally here, where the other classes use the shared
        // constant.
        dataref.setAttribute("URI", uri);
        // A null list writes no Transforms child; an empty list writes an empty Transforms
        // element.
        if(params != null) {
            Element el = XMLUtils.createElementInEncryptionSpace(doc, Constant.TAG_TRANSFORMS_NAME);
            Node[] nodes = new Node[params.getLength()];
            for(int i=0; i<nodes.length;i++){
                nodes[i] = params.item(i);
            }
            for(int i=0; i<nodes.length;i++){
                el.appendChild(doc.createTextNode(Constant.X_CTRLF));
                // Appending moves each node out of its current parent, which may shrink a live
                // NodeList, so the nodes are copied to an array before this loop walks them.
                el.appendChild(nodes[i]);
                el.appendChild(doc.createTextNode(Constant.X_CTRLF));
            }
            dataref.appendChild(el);
        }
        return dataref;
    }
}
