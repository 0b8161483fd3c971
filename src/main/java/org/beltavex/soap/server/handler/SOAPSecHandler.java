package org.beltavex.soap.server.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.soapsec.Encryption;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.Signature;
import org.beltavex.soap.soapsec.securitytoken.X509CertToken;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.DefaultSecurityKeyProcessor;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenKeyProcessor;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Parameter;

/**
 * Handler that unwraps security on incoming requests and, when configured, signs and/or encrypts
 * outgoing responses with the server's own keys.
 */
public class SOAPSecHandler extends BasicHandler{
	private static Log log = LogFactory.getLog(SOAPSecHandler.class.getName());
	
	/**if response message will is signed**/
	private boolean signResponse = false;
	private boolean encryptResponse = false;
	/**store password of conf/keystore.jks; without it the store is read unchecked**/
	private char[] keyStorePassword = null;
	
	/**
	 * Nothing to release.
	 */
	public void cleanup() {
		// not used
	}

	/**
	 * get a SOAPSeccurity Object from service server certification.
	 * @param msgContext  The message context
	 * @return a new SOAPSecurity Object
	 * @throws Exception if an exception occurs.
	 */
	private SOAPSecurity getSOAPSeccurityByServerCert(MessageContext msgContext)  throws Exception
	{
		// Returned even when no key or certificate is found, so callers get an empty security
		// object rather than null.
		SOAPSecurity soapsec = new SOAPSecurity();
		if(signResponse){
			//sign with server's key
			ConfigManager configManager = ConfigManager.getInstance();
			if ( configManager != null )
			{
				Key signKey = configManager.getSignPrivateKey();
				String signKeyName = configManager.getSignPrivateKeyName();
				X509Certificate signCert = (X509Certificate)configManager.getSignCert();
				// Signing is skipped without error if either the private key or the certificate is
				// missing; the key name may be null.
				if( signKey != null && signCert != null){
					X509CertToken token = new X509CertToken(signCert);
					token.setSignKey(signKey);
					token.setSignKeyName(signKeyName);
					soapsec.addSecurityToken(token);
					Signature signature = new Signature(token);
					soapsec.addSignature(signature);
				}
			}
		}
		if(encryptResponse){
			//encrypt response message
			String keystore_location = System.getProperty("org.beltavex.soap.server.engine.rootpath") + File.separator + "conf/keystore.jks";
			KeyStore keyStore_A = KeyStore.getInstance("JKS");
			InputStream inStream_A = new FileInputStream(keystore_location);
			keyStore_A.load(inStream_A, keyStorePassword);
			inStream_A.close();
			
			// The key that encryption uses comes from the certificate stored under alias "mykey"
			// in conf/keystore.jks, under the engine root path.
			Key userPublicKey = keyStore_A.getCertificate("mykey").getPublicKey();
			if(userPublicKey != null){
				Encryption encryption = new Encryption();
				encryption.setEncKey(true);
				encryption.setEncKeyKey(userPublicKey);
				soapsec.addEncryption(encryption);
			}
		}
		return soapsec;
	}

	/**
	 * Initialize method. When start server, server will read server configuration
	 * file and initialize Soap Engine. At this time,this method fill SignResponse,
	 * EncryptResponse and KeyStorePassword properties.
	 */
	public void init(org.beltavex.soap.wsdd.Handler wsddHandler) {
		// check whether server need sign response message and encrypt response message.
		Parameter paramSign = wsddHandler.getParameter("SignResponse");
		if (paramSign != null) {
			// Any value other than a case-insensitive "true" turns signing off; a missing
			// parameter keeps the default false.
			signResponse = paramSign.getValue().equalsIgnoreCase("true") ? true : false;
		}
		Parameter paramEnc = wsddHandler.getParameter("EncryptResponse");
		if (paramEnc != null) {
			// Same rule as SignResponse: only "true" in any case turns encryption on.
			encryptResponse = paramEnc.getValue().equalsIgnoreCase("true") ? true : false;
		}
		Parameter paramPassword = wsddHandler.getParameter("KeyStorePassword");
		if (paramPassword != null) {
			keyStorePassword = paramPassword.getValue().toCharArray();
		}
	}
	
	/**
	 * <code>postProcess()</code> is called in postProcess processing phase. 
	 * If SignResponse or EncryptResponse property is true, server will sign
	 * or encrypt outgoing message by itself's key.
	 */
	public void postProcess(MessageContext msgContext) throws Exception {
		// Early exit so responses pass through untouched when neither feature is on.
		if (signResponse == false && encryptResponse == false) {
			// Server does not need sign or encrypt response message.
			return;
		}
				
		String sUserID = null;
		//get user's authentication type
		String sAuthType = "GUEST";
		if(sAuthType != null){
			SOAPSecurity soapsec = null;
			if(sAuthType.equals("PASSWORD") || sAuthType.equals("X509CERTIFICATE") || sAuthType.equals("GUEST")){
				soapsec = getSOAPSeccurityByServerCert(msgContext);
			}
			//sign soap message
			if(soapsec != null){
				//get soap message
				SOAPMessage soapMsg = msgContext.getResponseMessage();
				// get all attachments, add them back after sign.
				Vector attaList = new Vector();
				soapMsg.getAttachments().forEachRemaining(attaList::add);
				java.util.Iterator attas = attaList.iterator();
				// Attachments are taken off because the security transform works on the envelope
				// text only; they are added to the rebuilt message afterwards.
				soapMsg.removeAllAttachments();
				String soapMessage = SOAPUtils.soapMessageToString(soapMsg);
				String soapSecMessage = soapsec.getSoapSecMessage(soapMessage);
				
				SOAPMessage soapSecMsg = SOAPUtils.stringToSOAPMessage(soapSecMessage);
				
				//put all attachments back.
				AttachmentPart ap = null;
				while(attas.hasNext()){
					ap = (AttachmentPart)attas.next();
					soapSecMsg.addAttachmentPart(ap);
				}
				
				// The secured message replaces the original, so later handlers see the signed or
				// encrypted form.
				msgContext.setResponseMessage(soapSecMsg);
			}//end of soapsec is not null
		}//end of sAuthType is not null
	}//end of postProcess
	
	/**
	 * Process security information of request message and update message context.
	 */
	public void process(MessageContext msgContext) throws Exception
	{
		SOAPMessage soapSecMsg = msgContext.getRequestMessage();
		// throw out all attachment parts, add them back last.
		java.util.Iterator attas = soapSecMsg.getAttachments();
		// Attachments are copied into a list before removal so they are still there to add back
		// after the envelope is rebuilt.
		Vector newattas = new Vector();
		AttachmentPart ap = null;
		while(attas.hasNext()){
			ap = (AttachmentPart)attas.next();
			newattas.addElement(ap);
		}
		soapSecMsg.removeAllAttachments();
		System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		String soapSecMessage = SOAPUtils.soapMessageToString(soapSecMsg);		
		
		SOAPSecurity soapsec = new SOAPSecurity();
		SecurityTokenKeyProcessor stkp = new DefaultSecurityKeyProcessor();
		soapsec.setSecurityTokenKeyProcessor(stkp);
		// The server's signing private key is also the key used to decrypt incoming encrypted
		// content.
		soapsec.setDecKey(ConfigManager.getInstance().getSignPrivateKey());
		
		
		// Turns the secured envelope text back into the plain envelope; security failures surface
		// as exceptions from here.
		String soapMessage = soapsec.getSoapMessage(soapSecMessage);
		
		SOAPMessage soapMsg = SOAPUtils.stringToSOAPMessage(soapMessage);
		
		// add attachment parts back
		boolean hasAttach = false;		
		for(int i = 0; i < newattas.size(); i++ ){
			ap = (AttachmentPart)(newattas.elementAt(i));
			soapMsg.addAttachmentPart(ap);
			hasAttach = true;
		}
		// saveChanges runs only when attachments were added, so the MIME structure reflects them.
		if(hasAttach)
			soapMsg.saveChanges();
		msgContext.setRequestMessage(soapMsg);
		// The security object is stored under its class name so later stages can read the tokens
		// it processed.
		msgContext.setProperty(SOAPSecurity.class.getName(),soapsec);
		System.out.println("-----------------------------------SoapSec Process Result-------------------------------");
		System.out.println("Request security processing completed.");
		System.out.println("----------------------------------------------------------------------------------------");
	}
}
