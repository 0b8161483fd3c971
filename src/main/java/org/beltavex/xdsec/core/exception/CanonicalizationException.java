package org.beltavex.xdsec.core.exception;

/**
 * 规范化异常类
 */
public class CanonicalizationException extends Exception{
	/**
     * Creates a <code>CanonicalizationException</code> with the
     * specified detail message.
     *
     * @param msg the detail message
     */
    public CanonicalizationException(String msg) {
        // The message is kept, so getMessage() returns it to the catcher.
        super(msg);
    }

    /**
     * Creates a <code>CanonicalizationException</code>.
     */
    public CanonicalizationException() {
        super();
    }

}
