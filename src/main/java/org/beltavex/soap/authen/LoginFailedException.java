/*
 * Specialized LoginException that only forwards its message upward.
 */
package org.beltavex.soap.authen;

public class LoginFailedException extends LoginException
{
    public LoginFailedException(String msg)
    {
        super(msg);
    }
}
