/*
 * A SOAP fault signalling an invalid web service object, with the usual exception constructors.
 */
package org.beltavex.soap.server;

import org.beltavex.soap.server.exception.SOAPFaultException;

public class InvalidWSOException extends SOAPFaultException {

    /**
     * The extra argument is written to the inherited code field after the superclass constructor
     * has run.
     */
    public InvalidWSOException(String message, Throwable t, String newcode) {
        super(message, t);
        this.code = newcode;
    }

    public InvalidWSOException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidWSOException(Throwable cause) {
        super(cause);
    }

    public InvalidWSOException(String message) {
        super(message);
    }

    public InvalidWSOException() {
        super();
    }
}
