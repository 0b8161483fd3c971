package org.beltavex.soap.soapsec;

import org.beltavex.soap.server.exception.SOAPFaultException;

/**
 * Signals a WS-Security failure, carrying the SOAP fault code it is reported with.
 */
public class SOAPException extends SOAPFaultException {

  /**
   * The superclass takes the message, the cause and the fault code, in that order.
   */
  public SOAPException(String faultCode, String message) {
    super(message, null, faultCode);
  }

  public SOAPException(String faultCode, String message, Throwable cause) {
    super(message, cause, faultCode);
  }
}
