/*
 * Configuration error type of the server, a ServerInternalException built from a message and,
 * optionally, a cause.
 */
package org.beltavex.soap.server.config;

import org.beltavex.soap.server.exception.ServerInternalException;

/**
 * Signals a wrong or unreadable server configuration.
 */
public class ConfigException extends ServerInternalException {

  public ConfigException(String message) {
    super(message);
  }

  public ConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}
