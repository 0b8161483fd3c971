package org.beltavex.soap.server.deploy;

import org.beltavex.soap.server.exception.ServerInternalException;

/**
 * Signals a failed deployment or undeployment of a service archive.
 */
public class DeployException extends ServerInternalException {

  public DeployException(String message) {
    super(message);
  }

  public DeployException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Wraps a failed deploy step without adding a message of its own.
   */
  public DeployException(Throwable cause) {
    super(cause);
  }
}
