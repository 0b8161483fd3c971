package org.beltavex.soap.server.exception;

/**
 * server internal exception
 */
public class ServerInternalException extends Exception {
  /**
   * The cause is held here, not in the Throwable cause, and getCause is overridden to return it.
   */
  Throwable m_cause = null;

  /**
   * construction function
   * 
   * @param message
   *          exception message
   * @param cause
   *          execption cause
   */
  public ServerInternalException(String message, Throwable cause) {
    super(message);
    m_cause = cause;
  }

  /**
   * Leaves the message null, so the fault string becomes "Unknown Error".
   */
  public ServerInternalException(Throwable cause) {
    m_cause = cause;
  }

  public ServerInternalException(String message) {
    super(message);
  }

  public ServerInternalException() {
    super();
  }

  /**
   * get exception cause
   * 
   * @return exception
   */
  public Throwable getCause() {
    return m_cause;
  }

}
