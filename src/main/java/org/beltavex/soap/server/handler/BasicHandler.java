package org.beltavex.soap.server.handler;

import javax.xml.namespace.QName;

import org.beltavex.soap.server.MessageContext;

/**
 * Basic handler
 * 
 */
public class BasicHandler implements Handler {

  /**
   *Handler类型
   */
  protected String mType = null;

  /**
   * Kept as given. This class does no initialization of its own.
   */
  protected org.beltavex.soap.wsdd.Handler mWSDDHandler = null;

  /**
   * Default constructor
   */
  public BasicHandler() {}

  /**
   *do nothing
   */
  public void cleanup() {}


  /**
   * Get QNames of header blocks processed by this handler
   */
  public QName[] getHeaders() {
    // Null means this handler claims no header blocks.
    return null;
  }

  public String getType() {
    return mType;
  }

  /**
   * 保存Handler端属性和参数配置信息
   */
  public void init(org.beltavex.soap.wsdd.Handler wsddHandler) {
    // 简单保存配置信息，不进行具体handler实例的初始化
    mWSDDHandler = wsddHandler;
  }

  /**
   * do nothing
   */
  public void postProcess(MessageContext msgContext) throws Exception {}

  /**
   * do nothing
   */
  public void process(MessageContext msgContext) throws Exception {}


  /**
   * 设置handler类型
   */
  public void setType(String type) {
    mType = type;
  }
}
