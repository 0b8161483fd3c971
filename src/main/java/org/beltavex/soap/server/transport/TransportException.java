package org.beltavex.soap.server.transport;

import org.beltavex.soap.server.exception.ServerInternalException;

/**
 * Signals a failure while a transport reads a request or writes a response.
 */
public class TransportException extends ServerInternalException {

  public TransportException(String message) {
    super(message);
  }

  public TransportException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Wraps a failure of reading or writing without adding a message.
   */
  public TransportException(Throwable cause) {
    super(cause);
  }
}
