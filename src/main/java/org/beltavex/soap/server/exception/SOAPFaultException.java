package org.beltavex.soap.server.exception;

/**
 * SOAPFault Exception
 */
public class SOAPFaultException extends ServerInternalException {

  /**
   * Faultcode
   */
  protected String code = DefaultExceptionHandler.CODE_11_SERVER;

  /**
   * construction function
   * 
   * @param message
   *          exception message
   * @param exception
   *          exception
   * @param code
   *          soapfault code
   */
  public SOAPFaultException(String message, Throwable exception, String code) {
    super(message, exception);
    // An unrecognised code is replaced with Server when the fault is built.
    this.code = code;
  }

  /**
   * construction function
   * 
   * @param message
   *          exception message
   * @param exception
   *          exception
   */
  public SOAPFaultException(String message, Throwable exception) {
    super(message, exception);
  }

  /**
   * construction function
   * 
   * @param exception
   *          exception cause
   */
  public SOAPFaultException(Throwable exception) {
    super(exception);
  }

  public SOAPFaultException(String message) {
    super(message);
  }

  public SOAPFaultException() {
    super();
  }

  /**
   * get faultcode
   * 
   * @return faultcode
   */
  public String getCode() {
    // Null is possible if a null code was passed in, and the default handler does not guard
    // against it.
    return code;
  }

  /**
   * set faultcode
   * 
   * @param code
   *          faultcode
   */
  public void setCode(String code) {
    this.code = code;
  }
}
