/*
 * Holds the state that one authentication attempt shares across modules: the module chain, the
 * parsed SOAPSecurity of the message and a Subject that modules fill with principals. Callers set
 * the modules and the security data first and then call login. login asks each module in array
 * order and stops at the first one that returns true, and logout walks the chain the same way.
 */
package org.beltavex.soap.authen;

import javax.security.auth.Subject;

import org.beltavex.soap.soapsec.SOAPSecurity;

/**
 * 此类从客户身份凭证，如数字签名、安全令牌、认证信息等中，取得客户身份的认证信息。包含数组<code>LoginModule[]</code>，
 * <code>login()</code>方法将调用这些对象依次尝试认证用户，直到成功为止。
 **/

public class LoginContext
{
    private LoginModule[] loginModules;
    private SOAPSecurity soapsec = null;
    /**
     * Created once per context and never replaced, so principals added by a module are still
     * visible through getSubject after login returns.
     */
    private Subject subject = new Subject();

    /*--------------------------------------------------------
    * Constructor
    *--------------------------------------------------------*/
    public LoginContext()
    {
        loginModules = null;
        soapsec = null;
    }

    /*--------------------------------------------------------
     * Public methods
     *--------------------------------------------------------*/
    public LoginModule[] getLoginModules()
    {
        return loginModules;
    }

    public SOAPSecurity getSOAPSecurity()
    {
        return soapsec;
    }

    /**
     * 返回保存用户身份信息的Subject；身份验证成功后，其中包含认证模块添加的Principal。
     */
    public Subject getSubject()
    {
        return subject;
    }

    /**
     * 依次执行各个模块的<code>login</code>方法，如果执行成功，直接返回true；
     * 如果全部失败，返回false
     */
    public boolean login() throws LoginException, Exception
    {
        // With no chain set, nothing can authenticate, so the result is false rather than an
        // exception.
        if (loginModules == null)
            return false;

        for (int i = 0; i < loginModules.length; i++)
        {
            // Null slots are skipped; an exception from a module propagates and ends the loop, so
            // later modules are not tried.
            if (loginModules[i] != null &&
                loginModules[i].login(this))
                return true;
        }
        //认证失败
        return false;
    }

    /**
     * 依次执行各个模块的<code>logout</code>方法，如果执行成功，直接返回true；
     * 如果全部失败，返回false
     */
    public boolean logout() throws LoginException
    {
        if (loginModules == null)
            return false;

        for (int i = 0; i < loginModules.length; i++)
        {
            if (loginModules[i] != null &&
                loginModules[i].logout(this))
                return true;
        }
        //注销失败
        return false;
    }

    public void setLoginModules(LoginModule[] loginModules)
    {
        this.loginModules = loginModules;
    }

    public void setSOAPSecurity(SOAPSecurity soapsec)
    {
        this.soapsec = soapsec;
    }
}
