/*
 * Authenticates a message by an X.509 certificate carried in an X509CertToken, and also requires
 * that the certificate's key signed the SOAP body. login walks the message's security tokens in
 * order and applies three checks to each certificate token. First CredManager validates the
 * certificate. Then verifySignature looks for a signature over the body that verifies with the
 * certificate's public key. Finally UserManager maps the certificate's subject DN to a user ID.
 * The first token that passes all three checks adds a principal named by that ID, with auth type
 * "X509CERTIFICATE", to the Subject and returns true. A failed check moves on to the next token,
 * and if no token passes, login returns false.
 */
package org.beltavex.soap.authen;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.CredManager;
import org.beltavex.soap.server.secmanager.UserManager;
import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.Signature;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.X509CertToken;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * <code>X509CertLoginModule</code>是一个认证模块，处理X509CertToken中的内容认证，认证
 * SOAP消息是否合法，证书是否有效，以及用户是否合法。
 *
 */
public class X509CertLoginModule implements LoginModule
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
        ? (loginModuleClass = classForName("org.beltavex.soap.authen.X509CertLoginModule"))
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
     * 登录认证：只处理X509CertTokens代表的证书认证。其它类型的security token将被忽略。
     * @param loginContext LoginContext
     * @throws LoginException
     * @throws Exception
     * @return boolean
     */
    public boolean login(LoginContext loginContext) throws LoginException, Exception
    {
        //ConfigManager需要保证在Server启动时被初始化
        UserManager um = ConfigManager.getInstance().getUserManager();

        // With no security data there is no certificate to examine, so returning false passes
        // control to the next module in the chain.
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
                if (tokens[i] instanceof X509CertToken)
                {
                    X509CertToken sToken = (X509CertToken) tokens[i];
                    X509Certificate userCert = sToken.getX509v3Cert();

                    //证书有效性检验
                    CredManager cm = ConfigManager.getInstance().getCredManager();
                    // An invalid certificate only skips this token; other certificate tokens in
                    // the same message are still examined.
                    if (cm.validateCert(userCert) == false)
                    {
                        System.out.println(">>> 证书有效性验证失败");
                        continue;
                    }

                    //检验证书的拥有者是否就是消息的发送者
                    boolean certOK = verifySignature(soapSec.getSignatures(), userCert);

                    if (certOK == false)
                    {
                        System.out.println(">>> 验证证书签字失败");
                        continue;
                    }

                    //判断证书DN是否是ACT系统的注册用户
                    String certDN = userCert.getSubjectDN().getName();
                    // For this lookup, 0 marks an unregistered DN (the password module tests for
                    // -1 instead), and the token is skipped.
                    int userID = um.getIDbyDN(certDN);
                    if (userID == 0)
                    {
                        System.out.println(">>> 用户不存在。 DN = " + certDN);
                        continue;
                    }
                    //认证成功，添加用户身份
                    LoginPrincipal principal = new
                                               LoginPrincipal(String.valueOf(userID));
                    principal.setAuthType("X509CERTIFICATE");
                    Set principals = loginContext.getSubject().getPrincipals();
                    principals.add(principal);

                    System.out.println("************************ 认证模块 ***********************");
                    System.out.println("   证书认证成功，用户DN = " + certDN);
                    System.out.println("                 用户ID = " + userID);
                    System.out.println("*********************************************************");
                    //在X509CertToken中，只要找到一个合法的认证信息就认为消息是合法的
                    return true;
                }
            }
        }
        //没有找到有效的，以证书签字的用户身份
        System.out.println(Message.getMessage("InvalidX509"));
        // Reached when no certificate token passed all checks or the token array was null; the
        // printed text comes from the message bundle key.
        return false;
    }

    public boolean logout(LoginContext loginContext) throws LoginException
    {
        return false;
    }

    /*--------------------------------------------------------
     * Private methods
     *--------------------------------------------------------*/
    /**
     * 验证签字信息
     * @param sigs Signature[]
     * @param cert X509Certificate
     * @throws LoginException
     * @return boolean
     */
    private boolean verifySignature(Signature[] sigs, X509Certificate cert) throws
        LoginException
    {
        //用cert的公钥验证各个签字
        if (sigs != null)
        {
            // Non-null signatures are tried in array order, and the first one that both verifies
            // and covers the body settles the result.
            for (int i = 0; i < sigs.length; i++)
            {
                if (sigs[i] != null)
                {
                    Key pubKey = cert.getPublicKey();
                    boolean vad = false;

                    try
                    {
                        // Any exception thrown by verify leaves vad false, so a malformed
                        // signature counts as invalid instead of aborting the login.
                        vad = sigs[i].verify(pubKey);
                    }
                    catch (Exception e)
                    {
                        //验证出错视为签字无效
                    }

                    // Both conditions are required. For example, a valid signature that covers
                    // only a header fails the body test, and the loop moves on to the next
                    // signature.
                    if (vad && sigs[i].isSigningPart(Constants.PARTINFO_BODY))
                        //验证成功
                        //注意SOAP消息中一定要有以客户自己的证书签名的SOAP报体,否则不认为用户是合法的
                        return true;
                }
            }
            //没有找到有效的，以cert(用户DN)签字的SOAP报体
            return false;
        }
        else
        {
            //没有找到有效的，以cert(用户DN)签字的SOAP报体
            return false;
        }
    }
}
