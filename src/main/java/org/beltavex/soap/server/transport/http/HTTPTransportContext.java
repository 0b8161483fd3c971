/*
 * HTTP form of the transport context. Its constructor fixes the protocol name to http, and it
 * carries the servlet request and response so the HTTP transport can read one and write the other.
 */
package org.beltavex.soap.server.transport.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beltavex.soap.server.transport.TransportContext;

public class HTTPTransportContext extends TransportContext {
	
	/**
	 * A later setProtocolName call can still replace this value.
	 */
	public HTTPTransportContext(){
		super.setProtocolName("http");
	}
	
	private HttpServletRequest gHttpServletRequest = null;
	
	private HttpServletResponse gHttpServletResponse = null;

	
	public HttpServletRequest getHttpServletRequest(){
		return gHttpServletRequest;
	}
	public HttpServletResponse getHttpServletResponse(){
		return gHttpServletResponse;
	}
	public void setHttpServletRequest(HttpServletRequest req){
		gHttpServletRequest = req;
	}
	public void setHttpServletResponse(HttpServletResponse res){
		gHttpServletResponse = res;
	}
	
}
