/*
 * Holds one Transform's algorithm URI and its parameter nodes, and builds the Transform element
 * from them. Callers fill it through setURI, setXPath, addParam(s) and addXPathFilter, then call
 * toElement. toElement turns the stored XPath expression, the filter pairs or, for the decryption
 * transform, the Except elements from getEncData into parameter nodes, then appends every node in
 * params as a child. setURI must run before setXPath and toElement, because both compare uri with
 * algorithm constants.
 */
package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A class for processting of Canonicalization and Transformation.
 *
 *<PRE>
 * Canonicalization & Transformation
 *      Null transform - no other Transforms or child elements may appear in 
 *                       the Transforms element with a Null transform.
 *
 *      Canonicalization(c14N)
 *                - Reference to XML
 * 
 *      Base64    - Reference to not-XML
 *
 *      Decryption (optional)
 *                - implementation of XML Decryption Transform 
 *
 *      XPath filter (optional)
 *                - implementation of XPath Filtering
 * </PRE>
 *
 */
public class XTransform{
    String uri; // transform url
    String xpath = null;  // xpath expr
    /**
     * Parameter nodes in insertion order. toElement also adds the nodes it builds here, so they
     * remain in params after the call.
     */
    Vector params ;
    /**
     * Each entry is a two-element Vector: the filter attribute value at index 0 and the XPath text
     * at index 1.
     */
    Vector xpathFilter;

    /** constructor */
    public XTransform(){
        super();
        params = null;
        xpathFilter = null;
    }

    /** add a parameter of transforation algorithm */
    public void addParam(Node param){
        // params stays null until the first parameter arrives, and toElement then skips all
        // parameter output.
        if(params==null){
            params = new Vector();
        }
        params.add(param);
    }

    /** add a list of parameters of transforation algorithm */
    public void addParams(NodeList node){
        if(node==null) return;
        for(int i=0; i<node.getLength(); i++) 
            addParam(node.item(i));
    }

    /** add XPath Filter */
    public void addXPathFilter(String filter, String value) {
        // A pair with either part missing is dropped, so every stored pair holds two strings.
        if(filter==null||value==null) return ;
        if(xpathFilter==null) {
            xpathFilter = new Vector();
        }
        Vector vect = new Vector();
        vect.addElement(filter);
        vect.addElement(value);
        xpathFilter.addElement(vect);
    }

    /** build dcrpt:Except elements pointing to every EncryptedData and EncryptedKey id in the document */
    public Vector getEncData(Document doc){
        Vector encdata = null;
        Vector exceptNode=null;
        Element elt=null;
        NodeList encNode=null;

        // IDs are gathered in document order, first from all EncryptedData elements and then from
        // all EncryptedKey elements.
        encNode=doc.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, Constant.ENC_ENCRYPTEDDATA_TAG);
        if(encNode!=null){
            encdata = new Vector();
            encdata.removeAllElements();
            for(int i=0; i<encNode.getLength(); i++) {
                String idstr = ((Element)encNode.item(i)).getAttribute(Constant.ATT_ID);
                encdata.addElement(idstr);
            }
        }
      
        encNode=doc.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, Constant.ENC_ENCRYPTEDKEY_TAG);
        if(encNode!=null){
            if(encdata==null){
                encdata = new Vector();
                encdata.removeAllElements();
            }
            for(int i=0; i<encNode.getLength(); i++) {    
                String idstr = ((Element)encNode.item(i)).getAttribute(Constant.ATT_ID); 
                encdata.addElement(idstr);
            }
        }

        if(encdata!=null||!encdata.isEmpty()){
            exceptNode = new Vector();
            exceptNode.removeAllElements();
            elt=null;
            // With EncryptedData IDs "a" and "b" and EncryptedKey ID "k", this builds three Except
            // elements with URI "#a", "#b" and "#k", in that order.
            for(int i=0; i<encdata.size(); i++){
                elt = doc.createElementNS(Constant.NS_XMLDECRYPT_NAME, "dcrpt:"+Constant.TAG_EXCEPT_NAME);
                elt.setAttribute(Constant.ATT_URI, "#"+encdata.elementAt(i));
                exceptNode.addElement(elt);
            }
        }

        return exceptNode;
    }

    /** set URI reference */
    public void setURI(String uriReference) {
        uri = uriReference;
    }

    /** set XPath expr */
    public void setXPath(String expr) {
        // The expression is kept only for the XPath algorithm; for any other uri the call changes
        // nothing.
        if(uri.equalsIgnoreCase(Constant.ALG_XPATH_URI)) {
            xpath = expr;
        }
    }

    /** translate Xtransform to element node */
    public Element toElement(Document doc) {
        Element transform = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_TRANSFORM_NAME);
        transform.setAttribute(Constant.ATT_ALGORITHM, uri);
        if(uri.equalsIgnoreCase(Constant.ALG_XPATH_URI)&&xpath!=null) {
            Element node = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_XPATH_NAME);
            node.appendChild(doc.createTextNode(xpath));
            addParam(node);
        }

        if(uri.equalsIgnoreCase(Constant.ALG_XPATHFILTER2_URI)) {
            // Declares the dsig-xpath prefix used by the elements below. One element is built per
            // stored pair, carrying its filter attribute and its XPath text.
            transform.setAttribute("xmlns:dsig-xpath", Constant.NS_XMLXPATHFILTER_NAME);
            for(int i=0; i<xpathFilter.size(); i++) {
                Element xpathelt= doc.createElementNS(Constant.NS_XMLXPATHFILTER_NAME, "dsig-xpath:"+Constant.TAG_XPATH_NAME);
                Vector vect = (Vector) xpathFilter.elementAt(i);
                String filter = (String) vect.elementAt(0);
                String xpathStr = (String) vect.elementAt(1);
                if(filter != null) 
                    xpathelt.setAttribute(Constant.ATT_FILTER, filter);
                if(xpathStr != null) 
                    xpathelt.appendChild(doc.createTextNode(xpathStr));
                addParam(xpathelt);
            }
        }

        // For the decryption transform, one Except element per collected ID becomes a parameter.
        if(uri.equalsIgnoreCase(Constant.ALG_DECTRANSFORM_URI)){
            transform.setAttribute("xmlns:dcrpt", Constant.NS_XMLDECRYPT_NAME);
            Vector exceptNode = getEncData(doc);
            for(int i=0; i<exceptNode.size(); i++)
                addParam((Element)exceptNode.elementAt(i));
        }

        if(params!=null) {
            // The X_CTRLF text node goes before the first parameter and after each one.
            transform.appendChild(doc.createTextNode(Constant.X_CTRLF));
            for(int i=0; i<params.size(); i++) {
                // appendChild moves a node out of any parent it already has, so a parameter taken
                // from another tree leaves that tree.
                transform.appendChild((Node)params.elementAt(i));
                transform.appendChild(doc.createTextNode(Constant.X_CTRLF));
            }
        }
    
        return transform;
    }

}
