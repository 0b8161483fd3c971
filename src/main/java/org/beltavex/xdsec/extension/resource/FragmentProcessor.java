package org.beltavex.xdsec.extension.resource;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.ResourceResolverException;

/**
 * <b>[功能描述]：</b>
 * <br>&nbsp;&nbsp;利用DOM处理already selected document或者element，取其中的某一部分.
 * The retrieved object is such a way to satisfy the indicated XPointer. 
 * The object is either a node and a node-set.
 */
public interface FragmentProcessor
{
    /**
     * <b>[功能描述]：</b>
     * <br>&nbsp;&nbsp;处理数据对象和XPointer表达式. 返回由uri中的#idPlusXPointer标识的DataObject.
     *
     * @param data    <Document>节点或者<element>节点
     * @param fragment  XPointer表达式
     * @return 由fragment所选出的节点集合构成的DataObject
     * @throws ResourceResolverException if load failed
     */
    public DataObject process(DataObject data, String fragment) throws ResourceResolverException;
}
