/*
 * Accepts a message as an anonymous guest when it carries neither security tokens nor signatures.
 * login reads the SOAPSecurity from the LoginContext and returns false as soon as it finds a
 * non-empty token array or a non-empty signature array. Otherwise it adds a principal named "0"
 * with auth type "GUEST" to the context's Subject and returns true. A null SOAPSecurity counts as
 * carrying no security data, so it is accepted too.
 */
package org.beltavex.soap.authen;

import java.util.Set;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * <code>GuestLoginModule</code>是一个默认提供的认证模块，对于不带任何security token和签字的消息，
 * 认为消息是合法的，并认为用户是合法的guest身份。<p>
 *
 * <b>Note:</b> 这个模块在认证模块链中应该放在最后。对于不带安全信息的消息，这个模块会返回
 * true，从而终止相应模块配置链的执行(如果前面已经到达这个模块，说明前面的模块全部执行失败了)
 **/
public class GuestLoginModule implements LoginModule
{
    /**
     * Holds the class whose name labels the log; the initializer of log fills it, so classForName
     * runs when this class is loaded.
     */
    static Class loginModuleClass;

    /**
     * Log writer
     **/
    private static Log log = LogFactory.getLog(
        ((loginModuleClass == null)
        ? (loginModuleClass = classForName("org.beltavex.soap.authen.GuestLoginModule"))
        : loginModuleClass)
        .getName());

    /*----- static method classForName(<className>) for private use -----*/
    static Class classForName(String className)
    {
        try
        {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so the
            // static initializer needs no checked handling.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /*--------------------------------------------------------
     * Public methods
     *--------------------------------------------------------*/
    /**
     * 如果消息中没有security token和签字，指定这次访问来自合法用户guest(userID为0)并返回true，
     * 而不进行任何其他认证和检查；否则返回false。
     *
     */
    public boolean login(LoginContext loginContext)
    {
        //这里是guestLoginModule的位置，如果进入该模块，说明前面已经都认证失败
        try
        {
            //ConfigManager需要保证在Server启动时被初始化
            ConfigManager.getInstance().getUserManager();
        }
        catch (Exception e)
        {
        }

        // Null means no security header was attached; both checks are skipped and guest access is
        // granted.
        SOAPSecurity soapsec = loginContext.getSOAPSecurity();
        if (soapsec != null)
        {
            // An empty array counts the same as null; only a length above zero means the sender
            // supplied credentials, and then this module declines so the credentials decide the
            // outcome.
            if (soapsec.getSecurityTokens() != null &&
                soapsec.getSecurityTokens().length > 0)
                //已经存在security token
                return false;

            if (soapsec.getSignatures() != null &&
                soapsec.getSignatures().length > 0)
                //已经存在 signature
                return false;
        }

        //设定用户ID为0
        LoginPrincipal principal = new
                                   LoginPrincipal(String.valueOf(0));
        principal.setAuthType("GUEST");

        //设定Subject信息
        Set principals = loginContext.getSubject().getPrincipals();
        principals.add(principal);

        System.out.println("************************ 认证模块 ***********************");
        System.out.println("   认证成功，身份为Guest。UserID = 0");
        System.out.println("*********************************************************");

        return true;
    }

    /**
     * Returns false with no side effects, so LoginContext.logout goes on to the next module.
     */
    public boolean logout(LoginContext loginContext) throws LoginException
    {
        return false;
    }
}
