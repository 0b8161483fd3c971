package org.beltavex.xdsec.core.exception;

/**
 * 加密异常类
 */
public class EncryptException extends Exception {
	/**
     * Creates an <code>EncryptException</code> with the specified detail message.
     *
     * @param msg the detail message
     */
    public EncryptException(String msg) {
        // The message is kept and returned by getMessage(); no cause is chained.
        super(msg);
    }

    /**
     * Creates an <code>EncryptException</code>.
     */
    public EncryptException() {
        super();
    }
}
