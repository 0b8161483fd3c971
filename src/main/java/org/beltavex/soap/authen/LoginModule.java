package org.beltavex.soap.authen;

/**
 * 此接口定义了认证逻辑的公共方法<p>
 *
 * 接口中的每个方法都抛出<code>LoginException</code>的异常。<code>LoginException</code>
 * 应该只在系统错误时被抛出；对于其它发生的错误，应该返回false
 */

public interface LoginModule
{
    /**
     * 进行身份验证，根据<code>LoginContext</code>中的SOAP消息，进行一系列的身份验证。
     * 如果会话有效返回true；如果会话无效返回false。
     * @param loginContext LoginContext Object
     * @throws LoginException 发生系统错误时抛出这个异常
     * @return 如果会话有效返回true，否则为false。
     */
    boolean login(LoginContext loginContext) throws LoginException, Exception;

    /**
     * 中止身份验证，
     * @param loginContext LoginContext Object
     * @return 如果会话有效返回true，否则为false。
     */
    boolean logout(LoginContext loginContext) throws LoginException;
}
