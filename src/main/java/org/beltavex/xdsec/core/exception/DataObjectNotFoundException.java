/*
 * Checked exception with no detail message; its only constructor passes nothing to Exception.
 */
package org.beltavex.xdsec.core.exception;

/**
 * 数据对象不存在异常类
 *
 */
public class DataObjectNotFoundException extends Exception {
	/**
     * Creates a <code>DataObjectNotFoundException</code>.
     */
    public DataObjectNotFoundException() {
        super();
    }
}
