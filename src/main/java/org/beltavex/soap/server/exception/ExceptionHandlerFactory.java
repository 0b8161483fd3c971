package org.beltavex.soap.server.exception;

import java.util.HashMap;

import org.beltavex.soap.util.i18n.Message;

/**
 * ExceptionHandler factory
 */
public class ExceptionHandlerFactory {
  /**
   * Returned when no mapping exists, when the mapping fails to load, or when it fails to
   * instantiate.
   */
  ExceptionHandler defaultHandler = new DefaultExceptionHandler();

  private HashMap handlerMap;

  /**
   * get exception handler instance
   * 
   * @param exception
   *          request exception
   */
  public ExceptionHandler getExceptionHandler(Exception exception) {
    ExceptionHandler exceptionHandler = null;
    try {
      if (exception == null) {
        return null;
      }
      // The lookup matches only the exact class name, so subclasses of a registered exception get
      // the default handler.
      if (handlerMap == null || handlerMap.get(exception.getClass().getName()) == null) {
        return defaultHandler;
      }
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      Class reqHandlerClass = classLoader.loadClass((String) handlerMap.get(exception
          .getClass().getName()));
      // A new handler instance is created on every lookup. The class needs a public no-argument
      // constructor.
      exceptionHandler = (ExceptionHandler) reqHandlerClass.newInstance();
    } catch (Exception e) {
      exceptionHandler = defaultHandler;
    }
    return exceptionHandler;
  }

  /**
   * register default exception handler
   * 
   * @param handler
   *          default exception handler
   */
  public void registerDefaultExceptionHandler(ExceptionHandler handler) {
    if (handler != null) {
      defaultHandler = handler;
    }
  }

  /**
   * add exception handler at runtime
   * 
   * @param exceptionclassName
   *          exception class name
   * @param handlerclassName
   *          exception handler class name
   */
  public void registerExceptionHandler(String exceptionclassName,
      String handlerclassName) throws ExceptionHandlerException {
    try {
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      // Only checks that the handler class loads. Whether it implements ExceptionHandler is not
      // checked until the first lookup, which then falls back to the default.
      classLoader.loadClass(handlerclassName);
    } catch (ClassNotFoundException ex) {
      throw new ExceptionHandlerException(Message.getMessage("javaClassNotFound",
          ex.getMessage()));
    }
    if (handlerMap == null) {
      handlerMap = new HashMap();
    }
    handlerMap.put(exceptionclassName, handlerclassName);
  }

  /**
   * remove exception handler at runtime
   * 
   * @param exceptionclassName
   *          exception class name
   */
  public void removeExceptionHandler(String exceptionclassName) {
    if (handlerMap != null && exceptionclassName != null) {
      handlerMap.remove(exceptionclassName);
    }
  }
}
