/*
 * Exception for errors in setting up exception handlers, such as registering a handler class that
 * cannot be loaded; as a ServerInternalException, its cause is followed when a fault lists the
 * chain.
 */
package org.beltavex.soap.server.exception;

/**
 * execption handler exception
 */
public class ExceptionHandlerException extends ServerInternalException {

  /**
   * construction function
   * 
   * @param cause
   *          execption cause
   */
  public ExceptionHandlerException(Throwable cause) {
    super(cause);
  }

  public ExceptionHandlerException(String message, Throwable cause) {
    super(message, cause);
  }

  public ExceptionHandlerException(String message) {
    super(message);
  }

  public ExceptionHandlerException() {
    super();
  }
}
