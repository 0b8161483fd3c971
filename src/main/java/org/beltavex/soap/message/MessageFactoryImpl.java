/*
 * Creates SAAJ messages by handing off to MessageImpl, either empty or built from MIME headers and
 * an input stream.
 */
package org.beltavex.soap.message;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * implementation of <code>javax.xml.soap.MessageFactory</code>
 * 
 */
public class MessageFactoryImpl extends MessageFactory {

	public MessageFactoryImpl() {
		// NOP
	}

	public SOAPMessage createMessage() throws SOAPException {
		return new MessageImpl();
	}

	/**
	 * Reading and parsing are left to the MessageImpl constructor, so its IOException and
	 * SOAPException reach the caller unchanged.
	 */
	public SOAPMessage createMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException {
		return new MessageImpl(headers, in);
	}

}
