package org.beltavex.xdsec.core.exception;

/**
 * 摘要异常类
 */
public class DigestException extends Exception {
	/**
     * Creates a <code>DigestException</code> with the specified detail message.
     *
     * @param msg the detail message
     */
    public DigestException(String msg) {
        // Shares its simple name with java.security.DigestException, so import this one by its
        // full package.
        super(msg);
    }

    /**
     * Creates a <code>DigestException</code>.
     */
    public DigestException() {
        super();
    }
}
