package org.beltavex.soap.server.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.exception.DefaultExceptionHandler;
import org.beltavex.soap.server.transport.Transport;
import org.beltavex.soap.server.transport.TransportContext;
import org.beltavex.soap.server.transport.TransportException;
import org.beltavex.soap.util.SOAPUtils;

/**
 * 
 * HTTPTransport is an implement of Transport interface.
 * It handles the SOAP message of HTTP protocol.
 * 
 */
public class HTTPTransport implements Transport {
	public static final int ERR_STATE_SENDER = 400;

	public static final int ERR_STATE_OTHER = 500;

	public void postProcess(TransportContext transportContext, MessageContext messageContext)
	throws TransportException {
		HTTPTransportContext httpTC = (HTTPTransportContext) transportContext;
		HttpServletResponse res = httpTC.getHttpServletResponse();
		OutputStream outputStream = null;
		try {
			SOAPMessage soapMessage = messageContext.getResponseMessage();
			// A fault body changes the HTTP status: a Client fault code gives 400, any other code
			// 500; without a fault the status is left as it is.
			if (soapMessage.getSOAPBody().hasFault()) {
				int err_state = -1;
				SOAPFault soapFault = soapMessage.getSOAPBody().getFault();
				Name faultCodeName = soapFault.getFaultCodeAsName();
				if (faultCodeName.getLocalName().equals(DefaultExceptionHandler.CODE_11_CLIENT)) {
					err_state = ERR_STATE_SENDER;
				} else {
					/* any other fault code */
					err_state = ERR_STATE_OTHER;
				}
				res.setStatus(err_state);
			}
			// saveChanges sets the message's Content-Type (with the multipart boundary, if any)
			// and SOAPAction, so it runs before they are read.
			soapMessage.saveChanges();
			MimeHeaders mimeHeaders = soapMessage.getMimeHeaders();
			res.setContentType(mimeHeaders.getHeader("Content-Type")[0]);
			// The other headers are copied from the message and added, not set.
			for (Iterator itMimeHeaders = mimeHeaders.getAllHeaders(); itMimeHeaders.hasNext();) {
				MimeHeader mimeHeader = (MimeHeader) itMimeHeaders.next();
				if (!"Content-Type".equalsIgnoreCase(mimeHeader.getName()))
					res.addHeader(mimeHeader.getName(), mimeHeader.getValue());
			}

			// The message is written and the stream closed in one step; failures of any kind reach
			// the caller as TransportException.
			outputStream = res.getOutputStream();
			soapMessage.writeTo(outputStream);
			outputStream.close();
		} catch (SOAPException ex) {
			throw new TransportException(ex);
		} catch (IOException ex) {
			throw new TransportException(ex);
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
		return;
	}

	public void process(TransportContext transportContext, MessageContext messageContext)
	throws TransportException {
		HTTPTransportContext httpTC = (HTTPTransportContext) transportContext;
		HttpServletRequest req = httpTC.getHttpServletRequest();
		// The protocol name comes from the context, which is "http" for an HTTPTransportContext.
		messageContext.setTransportProtocol(httpTC.getProtocolName());
		MimeHeaders mimeHeaders = new MimeHeaders();

		Enumeration enumHeaderName = req.getHeaderNames();
		if (null != enumHeaderName) {
			while (enumHeaderName.hasMoreElements()) {
				String strHeaderName = (String) enumHeaderName.nextElement();
				// Only the first value of each request header is copied.
				mimeHeaders.addHeader(strHeaderName, req.getHeader(strHeaderName));
			}
		}
		// Headers are stored before the body is read, so they are in the context even if parsing
		// fails.
		messageContext.setMimeHeaders(mimeHeaders);

		InputStream in = null;
		try {
			in = req.getInputStream();
			MessageFactory mf = SOAPUtils.MESSAGEFACTORY_INSTANCE;
			SOAPMessage soapMsg = mf.createMessage(mimeHeaders, in);
			messageContext.setRequestMessage(soapMsg);
			// Touching the body and attachments here makes parse errors show up now, as a
			// TransportException, rather than later in the engine.
			soapMsg.getSOAPBody();
			soapMsg.getAttachments();
		} catch (Exception ex) {
			throw new TransportException(ex);
		}
	}
}
