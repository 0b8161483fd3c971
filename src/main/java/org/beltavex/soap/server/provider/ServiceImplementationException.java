/*
 * Wraps what a service implementation threw in a ServerInternalException, keeping the thrown
 * exception as the cause when given.
 */
package org.beltavex.soap.server.provider;

import org.beltavex.soap.server.exception.ServerInternalException;

/**
 * Signals that the service implementation itself threw.
 */
public class ServiceImplementationException extends ServerInternalException {

  public ServiceImplementationException(String message) {
    super(message);
  }

  public ServiceImplementationException(String message, Throwable cause) {
    super(message, cause);
  }
}
