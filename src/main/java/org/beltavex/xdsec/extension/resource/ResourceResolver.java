/*
 * Resolves a Reference URI attribute into a DataObject by splitting it at the first #, fetching
 * the document part through the URIProcessor and narrowing it with the FragmentProcessor. An
 * absent attribute is handed to the optional NULLRefProcessor. The other two processors default to
 * their Impl classes when constructed with null, and processURI recreates them if a setter cleared
 * them.
 */
package org.beltavex.xdsec.extension.resource;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.ResourceResolverException;
import org.beltavex.xdsec.util.Log;
import org.w3c.dom.Attr;

/**
 * <b>[功能描述]：</b>
 * <br> 调用URIProcessor与FragmentProcessor实现Reference中URI属性引用的查找并返回DataObject对象.
 *
 */
public class ResourceResolver
{
    /**
     * URI属性处理器.
     */
    private URIProcessor uriProcessor;

    /**
     * Fragment处理器.
     */
    private FragmentProcessor idProcessor;

    /**
     * URI属性空值处理器.
     */
    private NULLRefProcessor nullUriProcessor;

    /**
     * 构造函数.
     */
    public ResourceResolver(
        URIProcessor uriProcessor, FragmentProcessor idProcessor, NULLRefProcessor nullUriProcessor)
    {

        if (uriProcessor == null) {
            this.uriProcessor = new URIProcessorImpl();
        } else {
            this.uriProcessor = uriProcessor;
        }

        if (idProcessor == null) {
            this.idProcessor = new FragmentProcessorImpl();
        } else {
            this.idProcessor = idProcessor;
        }

        // Stays null when not supplied; processURI then reports a missing URI attribute as
        // DataObjectNotFoundException.
        this.nullUriProcessor = nullUriProcessor;
    }

    /**
     * 构造函数.
     */
    public ResourceResolver(URIProcessor uriProcessor, FragmentProcessor idProcessor) {
        this(uriProcessor, idProcessor,null);
    }

    /**
     * 构造函数.
     */
    public ResourceResolver() {

        this(null,null);
    }

    /**
     * 根据Attr的URI属性nodeValue获取资源对象.并返回由uri指定的DataObject对象.
     *
     * @param uriAttr URI是Reference中对签名对象的引用
     * @param baseURI baseURI是签名资源文档的基准地址url
     * @return  DataObject 根据uri指定的签名对象
     * @throws  DataObjectNotFoundException
     */
    public DataObject processURI(Attr uriAttr,String baseURI)
            throws DataObjectNotFoundException {
        // 1. Check whether URI attribute is null.
        DataObject data;
        try {
            if (uriAttr == null) {
                if (nullUriProcessor != null) {
                    return nullUriProcessor.getData(baseURI);
                }
                throw new DataObjectNotFoundException();
            }
            String uriRef = uriAttr.getNodeValue();
            // An attribute with a null value is treated like an empty URI, which refers to the
            // whole document.
            if (uriRef == null) {
                uriRef = "";
            }

            // 2.将URI属性的nodeValue分为"#"左右两部分，左部分是URI(可能为空字符串"")，右部分是FRAGMENT(可能为null)
            String uri = uriRef;
            String fragment = null;
            // Worked cases: doc.xml#foo gives uri doc.xml and fragment #foo, and #foo gives an
            // empty uri with fragment #foo. Empty text gives an empty uri and fragment "". doc.xml
            // alone gives fragment null, so the fetched stream is returned with no fragment
            // processing. Only the first # splits; any later # stays in the fragment.
            int indexOfSharp = uriRef.indexOf("#");
            if (indexOfSharp >= 0) {  // uri中有#
                uri = uriRef.substring(0, indexOfSharp);
                fragment = uriRef.substring(indexOfSharp);
            } else if (uri.equalsIgnoreCase("")) {            //uri中无"#"，若只有uri为空，则fragment=""，否则fragment=null
                fragment = "";
            }
            // 3. 获得此URI引用的资源对象。
            data = new DataObject();
            // A non-empty uri is stored as the stream the URIProcessor opens after resolving it
            // against baseURI.
            if (uri.length() > 0) {

                // 有一个URI属性,[uri].获取uri指向的源文档并且以流存储
                // 根据baseuri确定uri的完整地址，将uri处的inputstream封装为DataObject存储。
                if(uriProcessor == null) {
                    uriProcessor = new URIProcessorImpl();
                }
                data.setDataStream(uriProcessor.process(uri,baseURI));
            } else {
                // URI属性为空字符串，表示对整个文档的引用。
                data.setDataNode(uriAttr.getOwnerElement().getOwnerDocument());
            }
            // 4. 获得Fragment引用的节点。
            Log.setStartTime("idProcessor");
            if (fragment != null) {
                if (idProcessor == null) {
                    idProcessor = new FragmentProcessorImpl();
                }
                data = idProcessor.process(data, fragment);
            }
            Log.setEndTime("idProcessor");
        }
        catch (ResourceResolverException ex) {
            // A ResourceResolverException from either processor becomes
            // DataObjectNotFoundException, so callers see a single failure type.
            throw new DataObjectNotFoundException();
        }
        if (data == null) {
            throw new DataObjectNotFoundException();
        } else {
            return data;
        }
    }

    /**
     * Null is accepted here; processURI creates a new FragmentProcessorImpl on the next call that
     * has a fragment.
     */
    public void setIDProcessor(FragmentProcessor idProcessor) {
        this.idProcessor = idProcessor;
    }

    public void setNullURIProcessor(NULLRefProcessor nullUriProcessor) {
        this.nullUriProcessor = nullUriProcessor;
    }

    public void setURIProcessor(URIProcessor processor) {
        this.uriProcessor = processor;
    }
}
