package org.beltavex.xdsec.core.exception;

/**
 * 变换异常
 */
public class TransformationException extends Exception {
	/**
     * Constructs a <code>TransformationException</code>; the arguments are not stored.
     *
     * @param msg the detail message
     *
     * @param cause nested exception
     */
    public TransformationException(String msg, Object cause,Exception e) {
        // All four constructors yield the same exception, so choosing an overload changes nothing
        // the catcher can read.
        super();
    }

    /**
     * Constructs a <code>TransformationException</code>; the arguments are not stored.
     *
     * @param msg the detail message
     *
     * @param cause nested exception
     */
    public TransformationException(String msg, Object cause) {
        super();
    }

    /**
     * Constructs a <code>TransformationException</code>; the message is not stored.
     *
     * @param msg the detail message
     */
    public TransformationException(String msg) {
        super();
    }

    /**
     * Constructs a <code>TransformationException</code>.
     */
    public TransformationException() {
        super();
    }
}
