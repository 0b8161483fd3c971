/*
 * Signals a descriptor error with a message and an optional cause; both constructors pass straight
 * to ServerInternalException.
 */
package org.beltavex.soap.wsdd;

import org.beltavex.soap.server.exception.ServerInternalException;

/**
 * Signals a wrong service deployment descriptor (META-INF/service.xml).
 */
public class WSDDException extends ServerInternalException {

  public WSDDException(String message) {
    super(message);
  }

  public WSDDException(String message, Throwable cause) {
    super(message, cause);
  }
}
