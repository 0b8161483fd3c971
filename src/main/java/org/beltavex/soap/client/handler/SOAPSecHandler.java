/*
 * Secures outgoing SOAP requests and unpacks incoming responses for a client handler chain. init
 * reads the SignRequest, EncryptRequest and SignFirst flags, a PrivateKey and a SOAPSecurity from
 * the handler config, then adds signature and/or encryption steps to that SOAPSecurity once, in
 * the order SignFirst picks. handleRequest detaches the attachments, turns the envelope into a
 * string, runs it through that SOAPSecurity, parses the result and re-attaches the attachments.
 * handleResponse does the reverse with a fresh SOAPSecurity that decrypts with the private key.
 * init must run before either handle method.
 */
package org.beltavex.soap.client.handler;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Iterator;

import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.client.MessageContext;
import org.beltavex.soap.soapsec.Encryption;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.Signature;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.DefaultSecurityKeyProcessor;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenKeyProcessor;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * 
 * SOAPHandler. SOAP安全处理Handler。
 */
public class SOAPSecHandler extends BasicHandler {
	/**
	 * Both flags are set from the handler config in init and cleared again once their step has
	 * been added, so after init they always read false.
	 */
	private boolean encRequest; // 是否加密请求报文标识(缺省不加密)
	private boolean signRequest; // 是否签名请求报文标识(缺省不签名)

	/**
	 * Only consulted in init when both request flags are true; when just one is set, the order
	 * does not matter.
	 */
	private boolean signFirst; // 任务签名标识，如果true，将签名后再加密

	/**
	 * When null, handleRequest passes the request through unchanged. handleResponse reads each
	 * response into a SOAPSecurity of its own.
	 */
	private SOAPSecurity soapsec; // 安全类

	/**
	 * Serves twice: as the signing key in addSignature and as the decryption key in
	 * handleResponse. It stays null unless the config holds a PrivateKey entry.
	 */
	private Key privateKey; // 私钥

	private static Log log = org.beltavex.soap.util.logging.LogFactory
			.getLog(SOAPSecHandler.class.getName());

	// 初始化参数
	public SOAPSecHandler() {
		signRequest = false;
		encRequest = false;
		signFirst = false;
		soapsec = null;
		privateKey = null;
	}

	/**
	 * 对报文进行加密处理。 加密处理使用ws.keystore文件。
	 */
	private void addEncryption() throws Exception {
		// Each call builds a new Encryption and reloads the JKS keystore from a path relative to
		// the process's working directory. Only the certificate's public key is read, so the store
		// needs no private entry for this step.
		Encryption enc = new Encryption();

		// 从keystore文件读取加密用的Key
		String keystore_location = "./conf/ws.keystore";
		char[] password = "WSkeystore".toCharArray();
		KeyStore keystore = KeyStore.getInstance("JKS");

		FileInputStream in = new FileInputStream(keystore_location);
		keystore.load(in, password);
		in.close();

		// 获取公钥
		Key encKeyKey = keystore.getCertificate("aspserver1").getPublicKey();

		// 设置加密用Key
		enc.setEncKeyKey(encKeyKey);

		// 添加加密信息
		soapsec.addEncryption(enc);
	}

	/**
	 * 对报文进行签名处理。 签名处理使用ws.keystore文件，签名使用了RSA算法进行验证。
	 */
	private void addSignature() throws Exception {
		// The signing key is the private key read in init. init sets privateKey before it calls
		// this method, so that order must stay. The verify key is the public key from the same
		// certificate that addEncryption uses.
		Signature sign = new Signature();

		SecurityToken secToken = new SecurityToken();
		secToken.setSignKey(privateKey);
		secToken.setSignKeyName("mykey");
		sign.setSecurityToken(secToken);
		// The RSA-SHA1 signature method from XML-DSig needs privateKey to be an RSA key.
		sign.setSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1");

		// 从keystore文件读取签名用的Key
		String keystore_location = "./conf/ws.keystore";
		char[] password = "WSkeystore".toCharArray();
		KeyStore keystore = KeyStore.getInstance("JKS");

		FileInputStream in = new FileInputStream(keystore_location);
		keystore.load(in, password);
		in.close();

		// 获取公钥
		Key verifyKey = keystore.getCertificate("aspserver1").getPublicKey();

		// 设置签名用Key
		secToken.setVerifyKey(verifyKey);

		// 添加签名信息
		soapsec.addSignature(sign);
	}

	public void cleanup() {
	}

	/**
	 * Prints the fault code and fault string joined with no separator to standard output, then
	 * returns true.
	 */
	public boolean handleFault(MessageContext msgContext) throws Exception {
		SOAPFault soapFault = msgContext.getResponseMessage().getSOAPBody()
				.getFault();
		System.out.println(soapFault.getFaultCode() + soapFault.getFaultString());
		return true;
	}

	/**
	 * 返回请求消息处理
	 */
	public boolean handleRequest(MessageContext msgContext) throws Exception {
		// 根据soapsec是否为空标识来决定是否对Request消息进行SOAPSec处理
		// 如果soapsec为空，表示不对Request消息进行SOAPSec处理
		// 如果soapsec不为空，表示根据soapsec配置情况对Request消息进行SOAPSec处理
		if (soapsec != null) {
			// The attachments are copied into a list first, so they are still held after
			// removeAllAttachments clears the message. Only the envelope is turned into a string
			// and processed. Because stringToSOAPMessage builds a new message, the attachments
			// must be added to that new message afterwards.
			SOAPMessage soapMsg = msgContext.getRequestMessage();

			// 取出附件
			java.util.List attaList = new java.util.ArrayList();
			soapMsg.getAttachments().forEachRemaining(attaList::add);
			Iterator attas = attaList.iterator();

			// 将附件从原来的报文中删除
			soapMsg.removeAllAttachments();

			// 将SOAPMessage转换成String
			String soapMessage = SOAPUtils.soapMessageToString(soapMsg);

			// 对报文进行SOAPSec处理
			String soapSecMessage = soapsec.getSoapSecMessage(soapMessage);

			// 将处理ok的String转换成SOAPMessage
			SOAPMessage soapSecMsg = SOAPUtils.stringToSOAPMessage(soapSecMessage);

			// 集中附件
			AttachmentPart ap = null;
			// Attachments go back in their original order. SOAPSecurity never sees them, so they
			// are neither signed nor encrypted.
			while (attas.hasNext()) {
				ap = (AttachmentPart) attas.next();
				soapSecMsg.addAttachmentPart(ap);
			}

			// 将处理处理结果写入上下文
			msgContext.setRequestMessage(soapSecMsg);

			// The whole secured message, envelope included, is logged at info level after every
			// processed request.
			log
					.info("-----------------------------------SoapSec Process Result-------------------------------");
			log.info(new String(SOAPUtils.soapMessageToString(soapSecMsg)));
			log
					.info("--------------------------------------------------------------------------------------------");
		}
		// Returns true whether or not processing ran, so the chain always goes on to the next
		// handler.
		return true;
	}

	/**
	 * 返回消息的处理
	 */
	public boolean handleResponse(MessageContext msgContext) throws Exception {
		// This runs on every response, even when no request security was configured, so decryption
		// processing is always applied.
		SOAPMessage soapSecMsg = msgContext.getResponseMessage();

		// 取出附件
		java.util.List attaList = new java.util.ArrayList();
		// Same detach-and-reattach steps as in handleRequest: the list keeps the attachments after
		// the message is cleared.
		soapSecMsg.getAttachments().forEachRemaining(attaList::add);
		Iterator attas = attaList.iterator();

		// 将附件从原来的报文中删除
		soapSecMsg.removeAllAttachments();

		// 将SOAPSecMessage转换成String
		String soapSecMessage = SOAPUtils.soapMessageToString(soapSecMsg);

		// The response is read into its own SOAPSecurity, so the configured one keeps building requests.
		SOAPSecurity soapsec = new SOAPSecurity();

		// Each response gets a new key processor together with its new SOAPSecurity, so nothing
		// from an earlier response carries over.
		SecurityTokenKeyProcessor stkp = new DefaultSecurityKeyProcessor();
		soapsec.setSecurityTokenKeyProcessor(stkp);

		// 设置解密用的Key
		soapsec.setDecKey(privateKey);

		// 处理返回消息
		String soapMessage = soapsec.getSoapMessage(soapSecMessage);
		// The processed string is parsed into a new SOAPMessage, which replaces the original
		// response in the context.
		SOAPMessage soapMsg = SOAPUtils.stringToSOAPMessage(soapMessage);

		// 集中附件
		AttachmentPart ap = null;
		while (attas.hasNext()) {
			ap = (AttachmentPart) attas.next();
			soapMsg.addAttachmentPart(ap);
		}

		// 将处理处理结果写入上下文
		msgContext.setResponseMessage(soapMsg);

		// setProperty Response中使用的SOAPSecurity
		msgContext.setProperty(SOAPSecurity.class.getName(), soapsec);

		// Returns true, so the response continues along the chain. The SOAPSecurity just used
		// stays available as a context property under its class name.
		log.debug("SoapSec response processed");
		return true;
	}

	/**
	 * A config entry that is absent leaves its default in place. A value of the wrong type for its
	 * cast, such as a String under SignRequest, throws ClassCastException.
	 */
	public void init(HandlerInfo hi) throws Exception {
		// 获取请求报文签名标识
		Boolean symbolSign = (Boolean) hi.getHandlerConfig().get("SignRequest");
		if (null != symbolSign) {
			this.signRequest = symbolSign.booleanValue();
		}

		// 获取请求报文加密标识
		Boolean symbolEnc = (Boolean) hi.getHandlerConfig().get("EncryptRequest");
		if (null != symbolEnc) {
			this.encRequest = symbolEnc.booleanValue();
		}

		// 是否先签名后加密标识
		Boolean symbolSignFirst = (Boolean) hi.getHandlerConfig().get(
				"SignFirst");
		if (null != symbolSignFirst) {
			this.signFirst = symbolSignFirst.booleanValue();
		}

		// 客户端私钥
		Key configKey = (Key) hi.getHandlerConfig().get("PrivateKey");
		if (null != configKey) {
			this.privateKey = configKey;
		}

		// 获取SOAPSecurity对象
		this.soapsec = (SOAPSecurity) hi.getHandlerConfig().get(
				org.beltavex.soap.soapsec.SOAPSecurity.class.getName());

		// 如何请求报文签名和加密都需要，那么先进行签名还是再进行加密
		// 如果签名标识和加密标识都为真的情况下
		// 如果signFirst的标识为ture，那么先签名再进行加密
		// 否则先加密再进行签名
		if ((true == this.encRequest) && (true == this.signRequest)) {
			// addSignature and addEncryption both add to soapsec, so when either flag is true the
			// config must also hold a SOAPSecurity. Example: SignRequest=true, EncryptRequest=true
			// and SignFirst=false add encryption first, then signature.
			if (true == this.signFirst) {
				addSignature();
				addEncryption();
			} else {
				addEncryption();
				addSignature();
			}
			// Clearing both flags here stops the single-step branches below from adding a second
			// encryption or signature.
			this.encRequest = false;
			this.signRequest = false;
		}

		// 请求报文加密
		if (true == this.encRequest) {
			addEncryption();

			// 将encRequest重新设置为未加密状态，这样做的目的是如果重复init时就不必多次加密了
			this.encRequest = false;
		}

		// 请求报文签名
		if (true == this.signRequest) {
			addSignature();
			// 将signRequest重新设置为未签名状态，这样做的目的是如果重复init才不必多次签名了
			this.signRequest = false;
		}
	}
}
