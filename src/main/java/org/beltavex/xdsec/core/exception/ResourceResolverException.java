package org.beltavex.xdsec.core.exception;

/**
 * 资源解析异常类
 *
 */
public class ResourceResolverException extends Exception {
	/**
     * Creates a <code>ResourceResolverException</code>; the message is not stored.
     *
     * @param msg the detail message
     */
    public ResourceResolverException(String msg) {
        // Both constructors yield the same exception, so only the type reaches the catcher.
        super();
    }

    /**
     * Creates a <code>ResourceResolverException</code>.
     */
    public ResourceResolverException() {
        super();
    }
}
