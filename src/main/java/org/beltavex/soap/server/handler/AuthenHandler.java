/*
 * Authenticates each request by running the login modules named in the handler's configuration.
 * init reads the LoginModules parameter and creates one module per LoginModule child element.
 * process passes those modules, together with the SOAPSecurity object stored on the context, to a
 * new LoginContext. On success it stores the subject and the LoginContext on the message context;
 * on failure it throws LoginFailedException. postProcess reads that stored LoginContext back and
 * logs it out, so it depends on process having succeeded for the same context.
 */
package org.beltavex.soap.server.handler;

import javax.security.auth.Subject;

import org.beltavex.soap.authen.LoginContext;
import org.beltavex.soap.authen.LoginFailedException;
import org.beltavex.soap.authen.LoginModule;
import org.beltavex.soap.authen.LoginPrincipal;
import org.beltavex.soap.authen.PasswordLoginModule;
import org.beltavex.soap.authen.X509CertLoginModule;
import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Parameter;
import org.w3c.dom.Element;

/**
 * 身份验证handler
 */
public class AuthenHandler extends BasicHandler {
  /**
   * Element and attribute names read from the LoginModules configuration parameter.
   */
  private static final String TAG_LOGINMODULE = "LoginModule";
  private static final String ATTR_NAME = "Name";
  private static final String ATTR_CLASSNAME = "ClassName";
  
  /**
   * 每一种身份验证方法
   * */
  private String authmethod;
  
  private static Log log = LogFactory.getLog(AuthenHandler.class.getName());
  private static final String PARAM_NAME = "LoginModules";

  private LoginContext loginContext;

  private SOAPSecHandler soapSecHandler;
  
  /**
   * Stays null when the configuration has no LoginModules parameter; process passes it to the
   * LoginContext unchanged.
   */
  private LoginModule[] loginModules = null;

  /**
   * Default Constructor
   */
  public AuthenHandler() {}

  /**
   * Do nothing
   */
  public void cleanup() {}

  /**
   * Adds a LoginPrincipal named "0" to the given subject, or to a new one when none is given, and
   * returns that subject.
   */
  private static Subject createGuest(Subject sub) {
    Subject subject;
    if (sub == null) {
      subject = new Subject();
    } else {
      subject = sub;
    }
    /**
     * 未经验证的请求 设定为guest权限
     */
    LoginPrincipal prin = new LoginPrincipal(String.valueOf(0));
    subject.getPrincipals().add(prin);
    return subject;
  }
  
  /**
   * Builds modules in document order, one array slot per child element. Any class that cannot be
   * found or instantiated aborts the whole list with a ConfigException. A class that is not a
   * LoginModule fails the cast with an unwrapped ClassCastException.
   */
  private static LoginModule[] createLoginModules(Element elmLoginModules) throws ConfigException {
    Element[] elmLoginModule = XMLUtils.getChildElements(elmLoginModules, TAG_LOGINMODULE);
    if (elmLoginModule != null)
    {
      LoginModule[] result = new LoginModule[elmLoginModule.length];
      for (int i = 0; i < elmLoginModule.length; i++)
      {
        try {
          String name  = elmLoginModule[i].getAttribute(ATTR_NAME);
          String classname  = elmLoginModule[i].getAttribute(ATTR_CLASSNAME);
          // Loads through Class.forName, that is, this class's own loader rather than the thread
          // context loader.
          Class clsLoginModule = Class.forName(classname);
          LoginModule lm = (LoginModule)clsLoginModule.newInstance();
          result[i] = lm;
          System.out.println("添加认证处理模块："+name);
          //失败则向上抛出异常 getFaultString = 认证节点配置错误
        } catch (ClassNotFoundException e) {
          throw new ConfigException("认证处理节点配置错误",e);
        } catch (IllegalAccessException e) {
          throw new ConfigException("认证处理节点配置错误",e);
        } catch (InstantiationException e) {
          throw new ConfigException("认证处理节点配置错误",e);
        }
      }
      return result;
    } else {
      return null;
    }
  }


  private String getAuthMethod(MessageContext msgContext) {
    String method = null;
    return method;
  }

  /**
   * Initialization
   */
  public void init(org.beltavex.soap.wsdd.Handler wsddHandler) {
    System.out.println("************************ 初始化认证模块 ***************************");
    // Without this parameter, loginModules keeps its earlier value, null on a fresh instance.
    Parameter param = wsddHandler.getParameter(PARAM_NAME);
    if(param != null){
      try {        
        // A ConfigException is rethrown unchecked, so a bad module configuration stops
        // initialization.
        loginModules = createLoginModules(param.getParameterElement());
      } catch (ConfigException e) {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
    System.out.println("*******************************************************************");
  }

  /**
   * Returns true whenever login does not throw; a failed login shows up only as the thrown
   * exception.
   */
  private static boolean loginByPass(LoginContext loginContext)
      throws Exception {
    PasswordLoginModule passLoginModule = new PasswordLoginModule();
    passLoginModule.login(loginContext);
    return true;
  }

  private static boolean loginByX509Cert(LoginContext loginContext)
      throws Exception {
    X509CertLoginModule x509certLoginModule = new X509CertLoginModule();
    x509certLoginModule.login(loginContext);
    return true;
  }

  /**
   * 注销当前的登录上下文
   */
  public void postProcess(MessageContext msgContext) throws Exception {
    // Reads the LoginContext stored by process under the "LoginContext" key.
    LoginContext lc  = (LoginContext)msgContext.getProperty("LoginContext");
    lc.logout();
  }

  /**
   * 调用认证模块认证用户身份
   * 
   * @param msgContext
   *          当前的消息上下文
   */
  public void process(MessageContext msgContext) throws Exception {
    
    LoginContext lc = new LoginContext();
    
    lc.setLoginModules(loginModules);
    
    // Takes whatever is stored under the SOAPSecurity class's full name; this is null if nothing
    // was stored.
    lc.setSOAPSecurity((SOAPSecurity)msgContext.getProperty(SOAPSecurity.class.getName()));
    
    // The context is stored only on success, and under the same key that postProcess reads.
    if (lc.login()){  
      msgContext.setUserSubject(lc.getSubject()); 
      msgContext.setProperty("LoginContext",lc);
      return;
    } else {
      throw new LoginFailedException("认证失败");
    }
  }
}
