package org.beltavex.soap.encoding;

import javax.xml.rpc.JAXRPCException;

/**
 * 工厂生产序列化器和反序列化器的异常
 *  
 */
public class TypeMappingException extends JAXRPCException {
    /**
     * JAXRPCException is a RuntimeException, so this exception is unchecked and need not be
     * declared.
     */
    public TypeMappingException(Throwable e) {
        super(e);
        initCause(e);
    }

    /**
     * Constructor for TypeMappingException.
     *
     * @param message
     * @param cause
     */
    public TypeMappingException(String message, Throwable cause) {
        super(message, cause);
        initCause(cause);
    }

    /**
     * Constructor for TypeMappingException.
     *
     * @param message
     */
    public TypeMappingException(String message) {
        super(message);
    }

    /**
     * Constructor for TypeMappingException.
     */
    public TypeMappingException() {
        super();
    }

}
