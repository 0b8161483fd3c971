/*
 * Maps handler type names to class names and creates a new handler instance on each createHandler
 * call. Registration stores only the name. Loading happens later through the thread context class
 * loader, so a bad class name shows up as a null result from createHandler.
 */
package org.beltavex.soap.server.handler;

import java.util.HashMap;

import org.beltavex.soap.util.i18n.Message;

/**
 * Handler工厂
 * 用于创建和注册handler
 */
public class HandlerFactory {
  private HashMap handlerMap;

  protected HandlerFactory() {
    this.handlerMap = new HashMap();
  }

  /**
   * 返回类型为type的Handler的类
   * 
   * @param type
   *          Handler类型
   * @return 相对应的Handler类
   */
  public Handler createHandler(String type) {
    Handler handler = null;
    if (null == type) {
      return null;
    }
    // Load, instantiation or cast failures all return null, the same result as an unregistered
    // type.
    try {
      String className = (String) handlerMap.get(type);
      if (null == className) {
        return null;
      }
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      Class clazz = classLoader.loadClass(className);
      handler = (Handler) clazz.newInstance();
    } catch (Exception ex) {
      return null;
    }
    return handler;
  }


  /**
   * Returns the live map, so changes made through it alter later lookups.
   */
  public HashMap getHandlerRegistryMap() {
    return handlerMap;
  }

  public static HandlerFactory newInstance() {
    return new HandlerFactory();
  }

  /**
   * 注册type类型的Handler
   * 
   * @param type
   *          Handler类型
   * @param className
   *          Handler完整名字
   * @exception IllegalArgumentException
   */
  public void registerHandler(String type, String className)
      throws IllegalArgumentException {
    if (null == type || null == className) {
      throw new IllegalArgumentException(Message
          .getMessage("ERR_null_Handler_type_or_className"));
    } else {
      // Registering an existing type replaces its earlier class name.
      handlerMap.put(type, className);
    }
  }

  /**
   * 删除Handler
   * 
   * @param type
   *          要删除的Handler的name
   * @return 之前存在则返回
   */
  public String removeHandler(String type) {
    // Returns the removed class name, or null if the type was not registered.
    return (String) handlerMap.remove(type);
  }
}
