/*
 * Supplies the referenced data when a Reference has no URI attribute; ResourceResolver calls the
 * baseURI form in that case.
 */
package org.beltavex.xdsec.extension.resource;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.ResourceResolverException;

public interface  NULLRefProcessor
{
    /**
     * 根据当前的文档对象,返回引用的对象.
     * @return 引用对象
     * @throws ResourceResolverException
     */
    public DataObject getData() throws ResourceResolverException;

    /**
     * 根据当前的文档对象和baseURI,返回引用的对象
     */
    public DataObject getData(String baseURI)
            throws ResourceResolverException;
}
