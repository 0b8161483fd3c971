package org.beltavex.soap.server.exception;

import org.beltavex.soap.server.MessageContext;

/**
 * exception handler
 */
public interface ExceptionHandler {
  /**
   * process exception
   */
  void process(Throwable exception, MessageContext messageContext);
}
