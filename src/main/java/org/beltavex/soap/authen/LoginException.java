/*
 * Checked exception for system errors during login, not rejected credentials.
 */
package org.beltavex.soap.authen;

/**
 * <code>LoginException</code>为登录错误抛出的泛化错误异常。
 */

public class LoginException extends Exception
{
    public LoginException(String msg)
    {
        super(msg);
    }
}
