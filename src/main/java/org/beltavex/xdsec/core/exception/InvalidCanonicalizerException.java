package org.beltavex.xdsec.core.exception;

/**
 * 无效规范化异常类
 */
public class InvalidCanonicalizerException extends Exception{
	/**
     * Creates an <code>InvalidCanonicalizerException</code>; the arguments are not stored.
     *
     * @param msg the detail message
     *
     * @param cause nested exception
     */
    public InvalidCanonicalizerException(String msg, Object cause) {
        // Every constructor yields the same exception, so catchers can distinguish failures only
        // by class.
        super();
    }

    /**
     * Creates an <code>InvalidCanonicalizerException</code>; the message is not stored.
     *
     * @param msg the detail message
     */
    public InvalidCanonicalizerException(String msg) {
        super();
    }
}
