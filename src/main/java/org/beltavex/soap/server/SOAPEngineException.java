package org.beltavex.soap.server;

import org.beltavex.soap.server.exception.SOAPFaultException;

/**
 * A class represents an exception when an error occured in SOAPEngine.
 */
public class SOAPEngineException extends SOAPFaultException {
	/**
	 * Constructs a SOAPEngineException with a detail message
	 * and a cause.
	 * @param message  the detail message
	 * @param cause  the cause
	 */
	public SOAPEngineException(String message, Throwable cause) {
		// Because it extends SOAPFaultException, every engine error is reported to the client as a
		// SOAP fault.
		super(message, cause);
	}

	/**
	 * Constructs a SOAPEngineException with a cause.
	 * @param cause  the cause
	 */
	public SOAPEngineException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a SOAPEngineException with a detail message.
	 * @param message  the detail message
	 */
	public SOAPEngineException(String message) {
		super(message);
	}

	/**
	 * Constructs a SOAPEngineException.
	 */
	public SOAPEngineException() {
		// Neither a message nor a cause is set, so the fault text comes from the superclass
		// defaults.
		super();
	}

}
