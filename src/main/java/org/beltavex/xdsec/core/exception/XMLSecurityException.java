package org.beltavex.xdsec.core.exception;

/**
 * 安全异常类
 */
public class XMLSecurityException extends Exception {
	 /**
     * Creates an <code>XMLSecurityException</code>; the arguments are not stored.
     *
     * @param msg the detail message
     *
     * @param cause nested exception
     */
    public XMLSecurityException(String msg, Object cause) {
        // Both constructors yield the same exception, so only the type reaches the catcher.
        super();
    }

    /**
     * Creates an <code>XMLSecurityException</code>; the message is not stored.
     *
     * @param msg the detail message
     */
    public XMLSecurityException(String msg) {
        super();
    }
}
