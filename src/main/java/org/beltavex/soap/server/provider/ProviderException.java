/*
 * Reports a failure in a service provider as a ServerInternalException, optionally with its
 * underlying cause.
 */
package org.beltavex.soap.server.provider;

import org.beltavex.soap.server.exception.ServerInternalException;

/**
 * Signals a failure of a service provider.
 */
public class ProviderException extends ServerInternalException {

  public ProviderException(String message) {
    super(message);
  }

  public ProviderException(String message, Throwable cause) {
    super(message, cause);
  }
}
