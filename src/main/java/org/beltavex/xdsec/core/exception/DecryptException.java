package org.beltavex.xdsec.core.exception;

/**
 * 解密异常
 */
public class DecryptException extends Exception {
	/**
     * Creates a <code>DecryptException</code> with the specified detail message.
     *
     * @param msg the detail message
     */
    public DecryptException(String msg) {
        // The message is kept and returned by getMessage(); no cause is chained.
        super(msg);
    }

    /**
     * Creates a <code>DecryptException</code>.
     */
    public DecryptException() {
        super();
    }
}
