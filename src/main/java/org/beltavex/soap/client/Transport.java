/*
 * Sends a SOAP request message by HTTP POST and stores the parsed reply on the same
 * MessageContext. request reads the SOAPAction settings from the context, copies the request
 * message's MIME headers onto the connection, writes the body, then sorts the status code into
 * errors or a readable response stream. The response headers and body are turned back into a
 * SOAPMessage through the shared message factory and set as the context's response message.
 */
package org.beltavex.soap.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.SOAPUtils;

public class Transport {

	public Transport() {
	}

	/**
	 * 发送SOAP请求
	 * @param serviceEndpointAdd java.net.URL serviceEndpointAdd
	 * @param msgContext org.beltavex.soap.client.MessageContext
	 */
    public void request(URL serviceEndpointAdd, MessageContext msgContext){

		String protocol = serviceEndpointAdd.getProtocol();
		if(protocol == null){
			throw new JAXRPCException("Protocol must be set.");
		}
		// Only the scheme http, matched in any letter case, opens a connection.
		if(protocol.equalsIgnoreCase("http")){
			String host = serviceEndpointAdd.getHost();
			int port = serviceEndpointAdd.getPort();

			try {
				HttpURLConnection connection = (HttpURLConnection)serviceEndpointAdd.openConnection();

				connection.setAllowUserInteraction(true);
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "text/xml");

				//set SOAPAction to MessageContext
				if(((Boolean)msgContext.getProperty("javax.xml.rpc.soap.http.soapaction.use")).booleanValue()){
					// When soapaction.use is true the configured URI becomes the SOAPAction
					// header; otherwise the header is the quoted empty string, two double-quote
					// characters.
					msgContext.getRequestMessage().getMimeHeaders().setHeader("SOAPAction", msgContext.getProperty("javax.xml.rpc.soap.http.soapaction.uri").toString());
				} else{
					msgContext.getRequestMessage().getMimeHeaders().setHeader("SOAPAction", "\"\"");
				}

		    	//set the request protocol header according to MessageContext
				Iterator iter = msgContext.getRequestMessage().getMimeHeaders().getAllHeaders();
		    	// Every MIME header of the request message, SOAPAction included, becomes a request
		    	// property, so a Content-Type header there replaces the text/xml set above.
		    	while(iter.hasNext()){
		    		MimeHeader header = (MimeHeader)iter.next();
		    		connection.setRequestProperty(header.getName(), header.getValue());
		    	}

				//write request message to connection
				OutputStream contentOut = connection.getOutputStream();
				msgContext.getRequestMessage().writeTo(contentOut);
				contentOut.flush();
				contentOut.close();

				boolean isReqFailed = false;

				connection.connect();

				// 401 and 404 each get their own ServiceException, and codes below 200 or from 300
				// to 499 get a generic one; 2xx and 500 or above go on to read a body, so for
				// example 302 fails while 503 still yields a SOAP message.
				int statusCode = connection.getResponseCode();

				if(connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR){
					isReqFailed = true;
				}
				else if(connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
					throw new ServiceException("http.client.unauthorized");
				}
				else if(connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND){
					throw new ServiceException("http.server.not.found");
				}
				else if(statusCode < 200 || statusCode >= 300 && statusCode < 500){
					throw new ServiceException("Unknow Exception");
				}
				else if(statusCode >= 500){
					isReqFailed = true;
				}

				InputStream resStream = null;
				if(connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
					throw new ServiceException("http.client.unauthorized");
				}
				else if(connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND){
					throw new ServiceException("http.server.not.found");
				}
				else if(statusCode >= 200 && (statusCode < 300 || statusCode >= 500)){
					// For 500 and above the body is read from the error stream, because
					// HttpURLConnection refuses the normal input stream for error statuses.
					if(connection.getResponseCode() >= HttpURLConnection.HTTP_INTERNAL_ERROR){
						resStream = connection.getErrorStream();
					}
					else{
						resStream = connection.getInputStream();
					}
				}
				else{
					throw new ServiceException("Unknow Exception");
				}

				//Iterate over the Mime headers and add then to our response object
				javax.xml.soap.MimeHeaders headers = new javax.xml.soap.MimeHeaders();
				// Index 0 is the status line, which has no key, so headers start at 1 and stop at
				// the first null key.
				for(int headerIndex = 1;;headerIndex++){
					String key = connection.getHeaderFieldKey(headerIndex);
					if(key == null){
						break;
					}
					String value = connection.getHeaderField(headerIndex);
					headers.addHeader(key, value);
				}

				byte[] resBytes = null;
				int b = 0;
				int length = 0;

				// The body is buffered fully in memory; a null stream, which getErrorStream can
				// return, gives an empty body.
				if(resStream != null){
					ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
					int byteCount = 0;

					while(true){
						b = resStream.read();
						if(b == -1){
							length = byteCount;
							resBytes = tmpStream.toByteArray();
							break;
						}
						tmpStream.write(b);
						byteCount++;
					}
				} else{
					resBytes = new byte[0];
				}

				ByteArrayInputStream resByteStream = new ByteArrayInputStream(resBytes);
		    	SOAPMessage resMessage = (SOAPUtils.MESSAGEFACTORY_INSTANCE).createMessage(headers, resByteStream);
		    	msgContext.setResponseMessage(resMessage);
				resStream.close();
			}catch(Exception e){
				// Every failure, including the ServiceExceptions thrown above, reaches the caller
				// as a JAXRPCException wrapping a ServiceException.
				ServiceException se = new ServiceException(e);
				throw new JAXRPCException(se);
			}
		}else if(protocol.equalsIgnoreCase("mailto")){

		}
	}
}
