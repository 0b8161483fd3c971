/*
 * Resolves the key named by a security token reference element for a key-info processor. getKey
 * parses the reference, follows its first URI to the token element in the same document, builds a
 * SecurityToken and asks the wrapped SecurityTokenKeyProcessor for its verify key, or the token
 * itself when none was given. The parsed reference and token are kept in fields, so
 * getSecurityToken returns the most recently built token.
 */
package org.beltavex.soap.soapsec.securitytoken.keyprocessor;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.SecurityTokenReference;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.extension.keyinfo.KeyProcessor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SecurityTokenReferenceKeyProcessor implements KeyProcessor {
	private SecurityTokenReference securityTokenReference = null;
	private SecurityToken securityToken = null;
	private SecurityTokenKeyProcessor securityTokenKeyProcessor = null;
	/**
	 * 以一个安全令牌处理器来构建本处理器
	 * @param securityTokenKeyProcessor SecurityTokenKeyProcessor
	 */
	public SecurityTokenReferenceKeyProcessor(SecurityTokenKeyProcessor securityTokenKeyProcessor) {
		this.securityTokenKeyProcessor = securityTokenKeyProcessor;
	}

	/**
	 * 得到节点所对应的公钥或私钥
	 * @param key Node
	 * @param publickey boolean
	 * @return Key
	 */
	public Key getKey(Node key, boolean publickey) throws NoSuchAlgorithmException, InvalidKeyException {
		if (key == null) {
			return null;
		}
		// Only public-key requests are served; asking for a private key gives null.
		if (!publickey) {
			return null;
		}
		if (key.getNodeType() != Node.ELEMENT_NODE) {
			return null;
		}
		Element eSTR = (Element) key;
		this.securityTokenReference = new SecurityTokenReference(eSTR);
		String[] refs = this.securityTokenReference.getReferenceURIs();
		if (refs == null || refs.length <= 0) {
			return null;
		}
		
		Document doc = eSTR.getOwnerDocument();
		// substring(1) drops the first character, e.g. "#tok1" looks up id tok1; any later URIs
		// are ignored.
		Element eToken = XMLUtils.getElementById(doc,refs[0].substring(1));
		if (eToken == null) {
			return null;
		}
		try{
			this.securityToken = SecurityToken.createToken(eToken);
			if (this.securityTokenKeyProcessor != null) {
				return this.securityTokenKeyProcessor.getKey(this.securityToken,
						SecurityTokenKeyProcessor.USAGE_VERIFY);
			}
			else {
				return this.securityToken.getVerifyKey();
			}
		}
		catch(SOAPException ex){
			// A token that fails to build is printed to standard error and treated as no key.
			ex.printStackTrace();
			return null;
		}
	}
	/**
	 * 得到安全令牌
	 * @return SecurityToken
	 */
	public SecurityToken getSecurityToken() {
		return this.securityToken;
	}
}
