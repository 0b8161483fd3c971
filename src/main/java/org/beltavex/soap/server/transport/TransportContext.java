/*
 * Holds the per-request transport data (protocol name, request URL, and request and response MIME
 * header maps) as plain fields with no checks. Each getter returns the stored reference, so
 * whoever holds a returned map sees later changes to it.
 */
package org.beltavex.soap.server.transport;

import java.util.HashMap;

public class TransportContext {
	/* protocol description:"http","mail","tcp/ip"...*/
	private String gProtocolName;

	/**
	 * Both header maps stay null until their setter runs, so callers must test for null before
	 * use.
	 */
	private HashMap gRequestMimeHeaders = null;

	/*request url*/
	private String gRequestURL;

	private HashMap gResponseMimeHeaders = null;
	
	public TransportContext() {
		gRequestURL = null;
		gProtocolName = null;
	}

	public String getProtocolName() {
		return gProtocolName;
	}

	public HashMap getRequestMimeHeaders() {
		return gRequestMimeHeaders;
	}

	public String getRequestURL() {
		return gRequestURL;
	}

	public HashMap getResponseMimeHeaders() {
		return gResponseMimeHeaders;
	}

	public void setProtocolName(String protocolName) {
		gProtocolName = protocolName;
	}

	public void setRequestMimeHeaders(HashMap requestMimeHeaders) {
		gRequestMimeHeaders = requestMimeHeaders;
	}

	public void setRequestURL(String requestURL) {
		gRequestURL = requestURL;
	}

	public void setResponseMimeHeaders(HashMap responseMimeHeaders) {
		gResponseMimeHeaders = responseMimeHeaders;
	}
}
