/*
 * Checked exception with no detail message; its only constructor passes nothing to Exception.
 */
package org.beltavex.xdsec.core.exception;

/**
 * 密文不存在异常类
 */
public class CipherDataNotFoundException extends Exception {
	 /**
     * Creates a <code>CipherDataNotFoundException</code>.
     */
    public CipherDataNotFoundException() {
        super();
    }
}
