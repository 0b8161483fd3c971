package org.beltavex.xdsec.core.exception;

/**
 * 签名异常类
 */
public class XMLSignatureException extends Exception {
    /**
     * Creates an <code>XMLSignatureException</code>; the arguments are not stored.
     *
     * @param msg the detail message
     *
     * @param cause nested exception
     */
    public XMLSignatureException(String msg, Object cause) {
        // Both constructors yield the same exception, so only the type reaches the catcher.
        super();
    }

    /**
     * Creates an <code>XMLSignatureException</code>; the message is not stored.
     *
     * @param msg the detail message
     */
    public XMLSignatureException(String msg) {
        super();
    }
}
