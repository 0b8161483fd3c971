/*
 * Selects the part of an XML document named by a Reference fragment and returns it as a node-set
 * wrapped in a DataObject. process first obtains a Document, either by parsing bytes or a stream
 * with external entities and external DTD loading turned off, or by taking a DOM node's owner
 * document. It then dispatches on the fragment: an empty string selects the whole document, forms
 * starting with #xpointer( go to processXPointer, and other # names go to processBarenameId. Both
 * id paths locate the element through getElementById, which tries a sequence of lookups and
 * returns the first hit.
 */
package org.beltavex.xdsec.extension.resource;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.ResourceResolverException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 *
 * <b>[功能描述]：</b><br/>
 * 利用DOM处理已经选择好的document或者element，取其中的某一部分.</br>
 * 实现了基于ID的查询和XPointer查询.
 * 
 */
public class FragmentProcessorImpl
    implements FragmentProcessor
{    
// ==================== for bare names ====================
    /**
     * 获取XML参考手册中DTD定义的ID属性所标识的元素.
     */
    public static Element getElementById(Document doc, String id) {
        
        // Lookups run in a fixed order: DOM ID-typed attributes, then Id on ds elements,
        // SOAP-SEC:id, wsu:Id, and finally plain attributes named Id, ID, id or iD. The first
        // non-null match wins, so an element found by an earlier step hides any later one that
        // carries the same value.
        Element result = null;
        
       // 1. 直接获取XML参考手册中DTD定义的ID属性所标识的元素.
        result = FragmentProcessorImpl.getElementByIdType(doc, id);
        if (result != null) {
            return result;
        }

        // 含单引号的id无法安全地拼入下面的XPath表达式
        if (id != null && id.indexOf('\'') >= 0) {
            // Returning here means an id such as a'b can only be found by the DOM ID lookup above.
            return null;
        }

        // 2. Not found, try to search for ds:Id
        result = FragmentProcessorImpl.getElementByIdInDSNamespace(doc, id);
        if (result != null) {
            return result;
        }

        // 3. Not found, try to search for SOAP-SEC:id
        result
            = FragmentProcessorImpl.getElementByIdInSOAPSignatureNamespace(
                doc, id);
        if (result != null) {
            return result;
        }

        // 4. Not found, try to search for wsu:id
        result = FragmentProcessorImpl.getElementByIdInWSUNamespace(doc, id);
        if (result != null) {
            return result;
        }

        // 5. search for Id="id" or ID="id" or id="id" or iD="id" (in that order)
        result
            = FragmentProcessorImpl.getElementByIdUnsafeMatchByIdName(doc, id);
        if (result != null) {
            return result;
        }

        return null;
    }

    /**
     * 获取属普通采用的命名空间"ds"中声明id的元素.
     */
    static private Element getElementByIdInDSNamespace(Document doc, String id) {

        try {
            // Get the namespace context node
            Element nscontext =
                XMLUtils.createDSctx(
                    doc, "ds");

            // Get the element single-handed...
            Element element;
            // For id abc the expression is //ds:*[@Id='abc']. It matches only ds-namespace
            // elements with an unprefixed Id attribute, and selectSingleNode returns the first
            // such element in document order.
            element = (Element) XPathAPI.selectSingleNode(
                doc, "//ds:*[@Id='"
                    + id + "']", nscontext);

            return element;

        } catch (TransformerException ex) {
            // A failed XPath evaluation yields null, so getElementById moves on to the next
            // lookup.
            return null;
        }
    }

    /**
     * 获取在命名空间"http://schemas.xmlsoap.org/soap/security/2000-12"中声明id的元素.
     */
    static private Element getElementByIdInSOAPSignatureNamespace(
            Document doc, String id) {
        try {
            // Get the namespace context node
            Element nscontext =
                XMLUtils.
                    createXSecCtx(doc,
                                  "SOAP-SEC",
                                  "http://schemas.xmlsoap.org/soap/security/2000-12");

            // Get the element single-handed...
            Element element;
            // Unlike the ds lookup, this matches elements in any namespace, keyed on an id
            // attribute in the SOAP-SEC namespace.
            element = (Element) XPathAPI.selectSingleNode(
                doc,
                "//*[@SOAP-SEC:id='" + id
                    + "']", nscontext);

            return element;
        } catch (TransformerException ex) {
            return null;
        }
    }

    /**
     * 获取在命名空间"http://schemas.xmlsoap.org/ws/2002/07/utility"中声明 id 的元素.
     */
    static private Element getElementByIdInWSUNamespace(
            Document doc, String id) {

        try {
            // Get the namespace context node
            Element nscontext =
                XMLUtils.
                    createXSecCtx(doc,
                                  "wsu",
                                  "http://schemas.xmlsoap.org/ws/2002/07/utility");

            // Get the element single-handed...
            Element element;
            // The attribute matched is wsu:Id with a capital I, on elements in any namespace.
            element = (Element) XPathAPI.selectSingleNode(
                doc, "//*[@wsu:Id='"
                    + id + "']", nscontext);

            return element;
        } catch (TransformerException ex) {
            return null;
        }
    }
    /**
     * 获取真实ID的元素.
     */
    static private Element getElementByIdType(
            Document doc, String id) {

        // DOM getElementById matches only attributes the DOM knows as ID type, for example through
        // a DTD declaration. Attributes that are simply named Id are left to the later XPath
        // lookups.
        return doc.getElementById(id);
    }

    /**
     * Tries four spellings of an unprefixed attribute name in the fixed order Id, ID, id, iD, each
     * over the whole document. The first spelling that matches any element decides the result,
     * even if another element carries the same value under a later spelling.
     */
    static private Element getElementByIdUnsafeMatchByIdName(
            Document doc, String id) {

        try {

            // Try "Id"
            Element element_Id;
            element_Id = (Element) XPathAPI.selectSingleNode(doc,
                "//*[@Id='" + id + "']");
            if (element_Id != null) {
                return element_Id;
            }

            // Try "ID"
            Element element_ID;
            element_ID = (Element) XPathAPI.selectSingleNode(doc,
                "//*[@ID='"

                + id + "']");
            if (element_ID != null) {
                return element_ID;
            }

            // Try "id"
            Element element_id;
            element_id = (Element) XPathAPI.selectSingleNode(doc,
                "//*[@id='"

                + id + "']");
            if (element_id != null) {
                return element_id;
            }

            // Try "iD"
            Element element_iD;
            element_iD = (Element) XPathAPI.selectSingleNode(doc,
                "//*[@iD='"

                + id + "']");
            if (element_iD != null) {
                return element_iD;
            }

            return null;
        } catch (TransformerException ex) {
            return null;
        }
    }

// ==================== for XPointers ====================
    /**
     * 将XPointer中的UUID提取出来。No XPointer syntax checking done.
     */
    private String getXPointerId(String idExpr) {

        // Worked example: for xpointer(id('abc')), startId is 12 and lengthId is 19 - 12 - 2 = 5.
        // The middle part is 'abc' with its quotes, and stripping them gives abc. A middle part
        // with mismatched quote characters gives null.
        if (idExpr.startsWith("xpointer(id(") && idExpr.endsWith("))")) {
            int startId = "xpointer(id(".length();
            int lengthId = idExpr.length() - "xpointer(id(".length()-"))".length();
            String idPlusDelim = idExpr.substring(startId,(startId+lengthId));
            if ( idPlusDelim.charAt(0) == '"'
                    && idPlusDelim.charAt(idPlusDelim.length() - 1) == '"'
                || idPlusDelim.charAt(0) == '\''
                    && idPlusDelim.charAt(idPlusDelim.length() - 1) == '\'' ){
                return idPlusDelim.substring(1,idPlusDelim.length() - 1) ;
            }
        }

        return null;
    }

    /**
     * Applies the same prefix, suffix and matching-quote checks as getXPointerId, so a true result
     * means getXPointerId returns a non-null id.
     */
    private boolean isXPointerId(String idExpr) {

        if (idExpr.startsWith("xpointer(id(") && idExpr.endsWith("))")) {
            int startId = "xpointer(id(".length();
            int lengthId = idExpr.length() - "xpointer(id(".length()-"))".length();
            String idPlusDelim = idExpr.substring(startId,(startId+lengthId));
            if ( idPlusDelim.charAt(0) == '"'
                    && idPlusDelim.charAt(idPlusDelim.length() - 1) == '"'
                || idPlusDelim.charAt(0) == '\''
                    && idPlusDelim.charAt(idPlusDelim.length() - 1) == '\'' ){
                return true;
            }
        }

        return false;
    }

    private boolean isXPointerSlash(String idExpr) {
        // Only the exact text xpointer(/) counts; no variant with whitespace is accepted.
        if(idExpr.equals("xpointer(/)")) return true;
        else return false;

    }

    public DataObject process(DataObject data,String fragment) throws ResourceResolverException{

        // 1. 获得XMLDocument
        Document doc = null;
        // Byte and stream data are parsed fresh with a namespace-aware, non-validating builder.
        // Stream content is first read fully into a byte array.
        if (data.getType().equals(Constant.DAT_TYPE_BYTE) || data.getType().equals(Constant.DAT_TYPE_STREAM)) {
            try{
                DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                dbf.setValidating(false);
                // 禁止解析外部实体
                try {
                    // These features stop the parser from fetching external general or parameter
                    // entities or an external DTD. If the parser rejects any of them, the
                    // ParserConfigurationException reaches the outer catch, so nothing is parsed.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (ParserConfigurationException pce) {
                    // 解析器不支持时不继续解析
                    throw pce;
                }
                DocumentBuilder db=dbf.newDocumentBuilder();

                // 将页面数据转化为byte数组并解析XML
                if(data.getType().equals(Constant.DAT_TYPE_STREAM)) {
                    doc = db.parse(
                        new ByteArrayInputStream(
                        JavaUtils.getBytesFromStream(
                        data.getDataStream())));
                }
                else{
                    doc = db.parse(
                        new ByteArrayInputStream(data.getBytes()));
                }
            }catch(Exception ex){
                // Every parse or configuration failure is reported with this same message, not
                // only an unknown type.
                throw new ResourceResolverException("Unkown data type");
            }
        }
        else if (data.getType().equals(Constant.DAT_TYPE_NODE)) {
            Node node = data.getDataNode();
            // For an element, the search runs over its whole owner document, not just the
            // element's subtree.
            if (node instanceof Document) {
                doc = (Document) node;
            }
            else if (node instanceof Element) {
                doc = node.getOwnerDocument();
            }
            else{
                throw new ResourceResolverException("Unkown data type");
            }
        }

        // 2. 进行XPointer查询并返回结果
        NodeList resultNodes = null; //未获取之前resultnodes为null
        // An empty fragment, produced when the URI attribute is empty, selects the whole document
        // without comments. A fragment that starts with none of these forms leaves resultNodes
        // null.
        if (fragment.equals("")) { // fragment为""
            resultNodes = this.processNullId(doc);
        }
        else if (fragment.startsWith("#xpointer(")) { // 只支持这种xpointer
            // substring(1) drops the leading #, so #xpointer(/) reaches processXPointer as
            // xpointer(/).
            String idExpr = fragment.substring(1);
            resultNodes = this.processXPointer(doc, idExpr);
        }
        else if (fragment.startsWith("#")) {
            String idExpr = fragment.substring(1);
            resultNodes = this.processBarenameId(doc, idExpr);
        }
        // A fragment that matched nothing still produces a DataObject, built from a null node
        // list.
        DataObject result = new DataObject(resultNodes);
        return result;
    }

    /**
     * 处理bare name.
     *
     * @return 所需对象的子节点
     */
    protected NodeList processBarenameId(Document doc, String idExpr)
            throws ResourceResolverException {

        Element selectedElem = getElementById(doc, idExpr);
        NodeList resultNodes = null;
        if (selectedElem != null) {
            try{
                // The expression collects the selected element, all its descendants, and their
                // attribute and namespace nodes, then removes comment nodes.
                resultNodes = XPathAPI.selectNodeList(selectedElem,
                    "(.//. | .//@* | .//namespace::*)[not(self::comment())]");
            }
            catch (TransformerException ex) {
                throw new ResourceResolverException("generic.EmptyMessage");
            }
        }
        return resultNodes;
    }
    /**
     * 处理空id.
     *
     */
    protected NodeList processNullId(Document doc)
            throws ResourceResolverException {

        NodeList resultNodes = null;
        Log.setStartTime("processNullId");
        try{
            // The node-set has the same shape as in the bare-name case but is rooted at the
            // document, so it is the whole document without comments. The Log calls time this
            // query.
            resultNodes = XPathAPI.selectNodeList(doc,
                "(//. | //@* | //namespace::*)[not(self::comment())]");
        }
        catch (TransformerException ex) {
            throw new ResourceResolverException("generic.EmptyMessage");
        }
        Log.setEndTime("processNullId");
        return resultNodes;
    }

    /**
     * 处理XPointer恒等表达式/或id表达式.
     *
     * @param doc 所要处理的document 即data
     * @param xpointer XPointer表达式
     * @return 所需部分的child nodes
     * @throws ResourceResolverException
     */
    public NodeList processXPointer(Document doc, String xpointer)
            throws ResourceResolverException {

        NodeList resultNodes = null;
        // Both xpointer forms keep comment nodes, because neither expression here has the
        // not(self::comment()) filter used for empty and bare-name fragments.
        if (isXPointerSlash(xpointer)) {//XPointer恒等表达式
            try{
                 resultNodes = XPathAPI.selectNodeList(doc,"(//. | //@* | //namespace::*)");
            }
            catch (TransformerException ex) {
                throw new ResourceResolverException("generic.EmptyMessage");
            }
        }
        else if (isXPointerId(xpointer)) {
            // An unmatched id, or an xpointer form other than / and id(...), leaves the result
            // null.
            String id = getXPointerId(xpointer);
            Element selectedElem = getElementById(doc, id);
            if (selectedElem != null) {
                try{
                    resultNodes = XPathAPI.selectNodeList(selectedElem,"(.//. | .//@* | .//namespace::*)");
                }
                catch (TransformerException ex) {
                    throw new ResourceResolverException("generic.EmptyMessage");
                }
            }
        }
        return resultNodes;
    }

}
