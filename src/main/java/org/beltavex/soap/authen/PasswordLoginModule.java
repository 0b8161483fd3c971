/*
 * Authenticates a message by username and password carried in UsernameToken entries. login gets
 * the UserManager from ConfigManager and scans the message's security tokens in order, skipping
 * every token that is not a UsernameToken. For each one it looks up the username's numeric ID and
 * stored password, then asks the token to verify that password. The first token that passes adds a
 * principal named by the user ID, with auth type "PASSWORD", to the context's Subject and returns
 * true. A missing SOAPSecurity, a null token array or no passing token gives false.
 */
package org.beltavex.soap.authen;

import java.util.Set;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.UserManager;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.UsernameToken;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * <code>PasswordLoginModule</code>是一个认证模块，处理UsernameToken中的密码认证，认证
 * SOAP消息是否合法，以及用户是否合法。
 *
 */
public class PasswordLoginModule implements LoginModule
{
    /**
     * Holds the class whose name labels the log; the initializer of log sets it.
     */
    static Class loginModuleClass;

    /**
     * Log writer
     */
    private static Log log = LogFactory.getLog(
        ((loginModuleClass == null)
        ? (loginModuleClass = classForName("org.beltavex.soap.authen.PasswordLoginModule"))
        : loginModuleClass)
        .getName());

    /*----- static method classForName(<className>) for private use -----*/
    static Class classForName(String className)
    {
        try
        {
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
     * 登录认证：只处理UsernameTokens代表的用户名/口令认证。其它类型的security token将被忽略。
     * @param loginContext LoginContext
     * @throws LoginException
     * @throws Exception
     * @return boolean
     */
    public boolean login(LoginContext loginContext) throws LoginException, Exception
    {
        //ConfigManager需要保证在Server启动时被初始化
        UserManager um = ConfigManager.getInstance().getUserManager();

        // Without security data there is nothing to check, and returning false lets LoginContext
        // try the next module.
        SOAPSecurity soapSec = loginContext.getSOAPSecurity();
        if (soapSec == null)
            return false;

        SecurityToken tokens[] = soapSec.getSecurityTokens();
        if (tokens != null)
        {
            for (int i = 0; i < tokens.length; i++)
            {
                //注意，一个SOAP message headers中可能包含多个Security element，这些element可能属于
                //不同的角色，记录各个SecurityToken时也应该记录它们所属的角色
                if (tokens[i] instanceof UsernameToken)
                {
                    UsernameToken sToken = (UsernameToken) tokens[i];
                    String username = sToken.getUsername();
                    // getUserID returns -1 for an unknown name; that token is skipped and the loop
                    // goes on to later tokens.
                    int userID = um.getUserID(username);
                    if (userID == -1)
                    {
                        //用户不存在
                        System.out.println(">>> 用户不存在。用户名 = " + username);
                    }
                    else
                    {
                        //获取用户的口令，进行身份验证
                        String password = um.getPassword(userID);
                        // The match is decided inside the token, which is given the stored
                        // password. A mismatch is not fatal, and the next token is tried.
                        if (sToken.verifyPassword(password))
                        {
                            //认证成功，添加用户身份
                            LoginPrincipal principal = new
                                                       LoginPrincipal(String.valueOf(userID));
                            principal.setAuthType("PASSWORD");
                            Set principals = loginContext.getSubject().getPrincipals();
                            principals.add(principal);


                            System.out.println("************************ 认证模块 ***********************");
                            System.out.println("   用户名/口令认证成功，用户名 = " + username);
                            System.out.println("                        用户ID = " + userID);
                            System.out.println("*********************************************************");
                            //只要找出一个认证成功的就返回
                            return true;
                        }
                        else
                        {
                            System.out.println(">>> 用户" + username + "口令错误");
                            continue;
                        }
                    }
                }
            }
        }
        //没有找到有效的用户身份
        System.out.println("没有有效的UsernameToken");
        // Reached when no token passed or there were none. With several UsernameTokens, any single
        // passing one is enough, whatever order it comes in.
        return false;
    }

    public boolean logout(LoginContext loginContext) throws LoginException
    {
        return false;
    }
}
