package org.beltavex.soap.wsdl.java2wsdl;

import org.beltavex.soap.server.exception.ServerInternalException;

/**
 * Signals an exception at course of writing WSDL types. 
 *
 */
public class TypesException extends ServerInternalException {

  /**
   * Constructs a TypesException with the specified detail message.
   *
   * @param message java.lang.String
   */
  public TypesException(String message) {
    // The message is passed unchanged to ServerInternalException.
    super(message);
  }

  /**
   * Constructs a TypesException with the specified detail message, built on
   * another exception.
   *
   * @param message java.lang.String the detail message
   * @param cause java.lang.Throwable the parent throwable object
   */
  public TypesException(String message, Throwable cause) {
    // The cause is kept so that the underlying WSDL or mapping failure stays visible in the stack
    // trace.
    super(message, cause);
  }

  /**
   * Constructs a TypesException built on another exception.
   *
   * @param  cause java.lang.Throwable the parent throwable object
   */
  public TypesException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructs a TypesException with a null detail message.
   *
   */
  public TypesException() {
    super();
  }
}
