package org.beltavex.xdsec.extension.resource;

import java.io.InputStream;

import org.beltavex.xdsec.core.exception.ResourceResolverException;

/**
 *
 * <b>[功能描述]：</b><br>
 * 将URI属性引用的对象转化为DOM树的过程
 */
public interface URIProcessor
{
    /**
     * 根据传入的URI，以一个输入流的形式获得相关数据.
     *
     * @param uri URI属性的nodeValue，为合法的url-path（去掉了最后#以及随后的部分）
     * @param baseURI 签名文档的基准URI
     * @return 从uri指定的资源中获得流数据
     * @throws ResourceResolverException
     */
    public InputStream process(String uri,String baseURI)
            throws ResourceResolverException;

}
