package org.beltavex.xdsec.core.exception;

/**
 * 密钥解析异常类
 */
public class KeyResolverException extends Exception {
	/**
     * Creates a <code>KeyResolverException</code> with the specified detail
     * message.
     *
     * @param msg the detail message
     */
    public KeyResolverException(String msg) {
        // The message is kept and returned by getMessage(); no cause is chained here.
        super(msg);
    }

    /**
     * Creates a <code>KeyResolverException</code>.
     */
    public KeyResolverException() {
        super();
    }
}
