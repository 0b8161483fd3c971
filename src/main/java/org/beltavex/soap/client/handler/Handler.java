package org.beltavex.soap.client.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

import org.beltavex.soap.client.MessageContext;

/**
 * ACTSoap handler
 */
public interface Handler{
    /**
     * 释放 handler 所保存的资源
     */
    void cleanup();

    /**
     * 获取 handler 能够处理的头的集合
     * @return javax.xml.namespace.QName[]
     */
    QName[] getHeaders();

    /**
     * 处理一个 SOAP 错误的生命周期
     * @param messageContext of type org.beltavex.soap.client.MessageContext
     * @return true if continue, false otherwise.
     */
    boolean handleFault(MessageContext messageContext)
        throws Exception;

    /**
     * 处理一个 SOAP 请求的生命周期
     * @param messageContext of type org.beltavex.soap.client.MessageContext
     * @return true if continue, false otherwise.
     */
    boolean handleRequest(MessageContext messageContext)
        throws Exception;

    /**
     * 处理一个 SOAP 响应的生命周期
     * @param messageContext of type org.beltavex.soap.client.MessageContext
     * @return true if continue, false otherwise.
     */
    boolean handleResponse(MessageContext messageContext)
        throws Exception;

    /**
     * 初始化配置数据
     * @param config javax.xml.rpc.handler.HandlerInfo
     */
    void init(HandlerInfo config)
        throws Exception;

    /**
     * 设置 handler 类型
     * @param type of type String
     */
    void setType(String type);

    /**
     * 返回 handler 类型
     * @return String
     */
    String getType();
}
