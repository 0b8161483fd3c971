package org.beltavex.soap.soapsec.securitytoken.keyprocessor;

import java.security.Key;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;

/**
 * The usage codes are plain ints from 1 to 4, and any other value is outside the contract of
 * getKey.
 */
public interface SecurityTokenKeyProcessor {
	/**
	 * Implementations switch on these values, so renumbering them changes which key is returned.
	 */
	public static final int USAGE_SIGN = 1;
	public static final int USAGE_VERIFY = 2;
	public static final int USAGE_ENCRYPT = 3;
	public static final int USAGE_DECRYPT = 4;

	/**
	 * 得到安全令牌所对应的密钥
	 * @param securityToken 安全令牌
	 * @param usage int 得到何种用途的密钥，值为USAGE_SIGN,USAGE_VERIFY,USAGE_ENCRYPT,USAGE_DECRYPT之一
	 * @return Key 密钥
	 */
	public Key getKey(SecurityToken securityToken, int usage);
}
