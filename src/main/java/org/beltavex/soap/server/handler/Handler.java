package org.beltavex.soap.server.handler;

import javax.xml.namespace.QName;

import org.beltavex.soap.server.MessageContext;

/**
 * Handler 
 * 
 */
public interface Handler {  

  /**
   * 销毁Handler处理器
   */
  public void cleanup();

  /**
   * 返回处理的SOAP块的限定名
   * @return 处理的SOAP块的限定名
   */
  public QName[] getHeaders();

  /**
   * 得到Handler的类型
   * @return  Handler的类型
   */
  public String getType();

  /**
   * 初始化Handler
   * @param wsddHandler Handler的配置
   * @exception throws exception
   */
  public void init(org.beltavex.soap.wsdd.Handler wsddHandler) throws Exception;
  
  /**
   * Handler对请求后处理操作
   * @param msgContext MessageContext对象
   * @exception 过程抛出的异常
   */
  public void postProcess(MessageContext msgContext) throws Exception;
  
  /**
   * 
   * Handler的处理过程,主要是在这个方法里的
   * @param msgContext 
   * @exception 过程抛出的异常
   */
  public void process(MessageContext msgContext) throws Exception;

  /**
   * 设置Handler的类型
   * @param type Handler的类型
   */
  public void setType(String type);
}
