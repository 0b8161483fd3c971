/*
 * Picks one of a security token's four keys by a usage code; a null token or an unknown code gives
 * null, not an exception.
 */
package org.beltavex.soap.soapsec.securitytoken.keyprocessor;

import java.security.Key;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;

public class DefaultSecurityKeyProcessor implements SecurityTokenKeyProcessor {
	public DefaultSecurityKeyProcessor() {
	}

	/**
	 * 得到安全令牌所对应的密钥
	 * @param securityToken 安全令牌
	 * @param usage int 得到何种用途的密钥，值为USAGE_SIGN,USAGE_VERIFY,USAGE_ENCRYPT,USAGE_DECRYPT之一
	 * @return Key 密钥
	 */
	public Key getKey(SecurityToken securityToken, int usage) {
		if(securityToken == null)
			return null;
		// Codes 1 to 4 mean sign, verify, encrypt, decrypt; e.g. 4 returns getDecryptKey().
		switch (usage) {
		case USAGE_DECRYPT:
			return securityToken.getDecryptKey();
		case USAGE_ENCRYPT:
			return securityToken.getEncryptKey();
		case USAGE_SIGN:
			return securityToken.getSignKey();
		case USAGE_VERIFY:
			return securityToken.getVerifyKey();
		default:
			return null;
		}
	}
}
