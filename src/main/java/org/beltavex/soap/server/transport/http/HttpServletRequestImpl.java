/*
 * An HttpServletRequest backed by a SOAP MimeHeaders set and a plain InputStream, both handed in
 * through setters rather than by a servlet container. The header methods read the MimeHeaders and
 * getInputStream wraps the stream. A few methods answer fixed values, and the rest throw
 * UnsupportedOperationException. setMimeHeaders and setInputStream must be called before reading.
 */
package org.beltavex.soap.server.transport.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;

public class HttpServletRequestImpl implements HttpServletRequest {

	/**
	 * Package-visible and null until setInputStream runs; any read through a wrapper before then
	 * throws NullPointerException.
	 */
	InputStream innerIS = null;

	/**
	 * When null, getHeader, getHeaderNames and getHeaders all return null instead of an empty
	 * result.
	 */
	private MimeHeaders mHeaders = null;

	public HttpServletRequestImpl() {
	}

	/**
	 * This and every other throwing method keep no state. HTTPTransport.process calls only
	 * getHeaderNames, getHeader and getInputStream, and all three are implemented.
	 */
	public Object getAttribute(String name) {
		throw new UnsupportedOperationException(
				"Method getAttribute() not yet implemented.");
	}

	public Enumeration getAttributeNames() {
		throw new UnsupportedOperationException(
				"Method getAttributeNames() not yet implemented.");
	}

	public String getAuthType() {
		throw new UnsupportedOperationException(
				"Method getAuthType() not yet implemented.");
	}

	/**
	 * Encoding, length and type are not derived from the headers; a Content-Type value is
	 * reachable only through getHeader.
	 */
	public String getCharacterEncoding() {
		throw new UnsupportedOperationException(
				"Method getCharacterEncoding() not yet implemented.");
	}

	public int getContentLength() {
		throw new UnsupportedOperationException(
				"Method getContentLength() not yet implemented.");
	}

	public String getContentType() {
		throw new UnsupportedOperationException(
				"Method getContentType() not yet implemented.");
	}

	public String getContextPath() {
		throw new UnsupportedOperationException(
				"Method getContextPath() not yet implemented.");
	}

	public Cookie[] getCookies() {
		throw new UnsupportedOperationException(
				"Method getCookies() not yet implemented.");
	}

	public long getDateHeader(String name) {
		throw new UnsupportedOperationException(
				"Method getDateHeader() not yet implemented.");
	}

	/**
	 * Returns the first value of a repeated header: with Accept set to a and then b, the result is
	 * a.
	 */
	public String getHeader(String name) {
		if (mHeaders == null) {
			return null;
		} else {
			String[] values = mHeaders.getHeader(name);
			// The length check also treats an empty value array as absent.
			return (values == null || values.length == 0) ? null : values[0];
		}
	}

	/**
	 * Each stored header gives one entry, so a name added twice is listed twice.
	 */
	public Enumeration getHeaderNames() {
		if (mHeaders == null) {
			return null;
		}

		Vector v = new Vector();
		for (Iterator i = mHeaders.getAllHeaders(); i.hasNext();) {
			v.add(((MimeHeader) i.next()).getName());
		}
		return v.elements();
	}

	/**
	 * Values come back in stored order. An unknown name gives an empty enumeration, while unset
	 * headers give null.
	 */
	public Enumeration getHeaders(String name) {
		if (mHeaders == null) {
			return null;
		}
		Vector v = new Vector();
		String[] values = mHeaders.getHeader(name);
		if (values != null) {
			v.addAll(Arrays.asList(values));
		}
		return v.elements();
	}

	/**
	 * Each call builds a new wrapper over the same innerIS field, so reading through one wrapper
	 * advances the others. The field is read at call time, so a later setInputStream redirects
	 * existing wrappers too.
	 */
	public ServletInputStream getInputStream() throws IOException {
		// delegates every call to the stream set by setInputStream()
		ServletInputStream sis = new ServletInputStream() {

			public int available() throws IOException {
				return innerIS.available();
			}

			public void close() throws IOException {
				innerIS.close();
			}

			// Mark and reset work only as far as innerIS supports them, which markSupported
			// reports.
			public synchronized void mark(int readlimit) {
				innerIS.mark(readlimit);
			}

			public boolean markSupported() {
				return innerIS.markSupported();
			}

			// Only the single-byte read is overridden; the inherited bulk read(byte[], int, int)
			// loops over this method one byte at a time.
			public int read() throws IOException {
				int c = innerIS.read();
				return c;
			}

			public synchronized void reset() throws IOException {
				innerIS.reset();
			}

			public long skip(long n) throws IOException {
				return innerIS.skip(n);
			}
		};
		return sis;
	}

	public int getIntHeader(String name) {
		throw new UnsupportedOperationException(
				"Method getIntHeader() not yet implemented.");
	}

	/**
	 * Fixed answers: empty strings here and in getLocalName, and port 0 in getLocalPort, not real
	 * local addresses.
	 */
	public String getLocalAddr() {
		return "";
	}

	public String getLocalName() {
		return "";
	}

	public int getLocalPort() {
		return 0;
	}

	public Locale getLocale() {
		throw new UnsupportedOperationException(
				"Method getLocale() not yet implemented.");
	}

	public Enumeration getLocales() {
		throw new UnsupportedOperationException(
				"Method getLocales() not yet implemented.");
	}

	public String getMethod() {
		throw new UnsupportedOperationException(
				"Method getMethod() not yet implemented.");
	}

	public String getParameter(String name) {
		throw new UnsupportedOperationException(
				"Method getParameter() not yet implemented.");
	}

	public Map getParameterMap() {
		throw new UnsupportedOperationException(
				"Method getParameterMap() not yet implemented.");
	}

	public Enumeration getParameterNames() {
		throw new UnsupportedOperationException(
				"Method getParameterNames() not yet implemented.");
	}

	public String[] getParameterValues(String name) {
		throw new UnsupportedOperationException(
				"Method getParameterValues() not yet implemented.");
	}

	/**
	 * ACTSoapServlet.doPost reads the path info first, so given this request it ends in its catch
	 * block and answers 500.
	 */
	public String getPathInfo() {
		throw new UnsupportedOperationException(
				"Method getPathInfo() not yet implemented.");
	}

	public String getPathTranslated() {
		throw new UnsupportedOperationException(
				"Method getPathTranslated() not yet implemented.");
	}

	public String getProtocol() {
		throw new UnsupportedOperationException(
				"Method getProtocol() not yet implemented.");
	}

	/**
	 * Returns an empty string rather than null. A caller that tests for null, as
	 * ACTSoapServlet.doGet does, sees a query that is present but empty and does not match wsdl.
	 */
	public String getQueryString() {
		return "";
	}

	public BufferedReader getReader() throws IOException {
		throw new UnsupportedOperationException(
				"Method getReader() not yet implemented.");
	}

	public String getRealPath(String path) {
		throw new UnsupportedOperationException(
				"Method getRealPath() not yet implemented.");
	}

	public String getRemoteAddr() {
		throw new UnsupportedOperationException(
				"Method getRemoteAddr() not yet implemented.");
	}

	public String getRemoteHost() {
		throw new UnsupportedOperationException(
				"Method getRemoteHost() not yet implemented.");
	}

	public int getRemotePort() {
		throw new UnsupportedOperationException(
				"Method getRemotePort() not yet implemented.");
	}

	public String getRemoteUser() {
		throw new UnsupportedOperationException(
				"Method getRemoteUser() not yet implemented.");
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		throw new UnsupportedOperationException(
				"Method getRequestDispatcher() not yet implemented.");
	}

	public String getRequestURI() {
		throw new UnsupportedOperationException(
				"Method getRequestURI() not yet implemented.");
	}

	public StringBuffer getRequestURL() {
		throw new UnsupportedOperationException(
				"Method getRequestURL() not yet implemented.");
	}

	public String getRequestedSessionId() {
		throw new UnsupportedOperationException(
				"Method getRequestedSessionId() not yet implemented.");
	}

	public String getScheme() {
		throw new UnsupportedOperationException(
				"Method getScheme() not yet implemented.");
	}

	public String getServerName() {
		throw new UnsupportedOperationException(
				"Method getServerName() not yet implemented.");
	}

	public int getServerPort() {
		throw new UnsupportedOperationException(
				"Method getServerPort() not yet implemented.");
	}

	public String getServletPath() {
		throw new UnsupportedOperationException(
				"Method getServletPath() not yet implemented.");
	}

	public HttpSession getSession() {
		throw new UnsupportedOperationException(
				"Method getSession() not yet implemented.");
	}

	/**
	 * Throws whatever the create flag is.
	 */
	public HttpSession getSession(boolean create) {
		throw new UnsupportedOperationException(
				"Method getSession() not yet implemented.");
	}

	public Principal getUserPrincipal() {
		throw new UnsupportedOperationException(
				"Method getUserPrincipal() not yet implemented.");
	}

	public boolean isRequestedSessionIdFromCookie() {
		throw new UnsupportedOperationException(
				"Method isRequestedSessionIdFromCookie() not yet implemented.");
	}

	public boolean isRequestedSessionIdFromURL() {
		throw new UnsupportedOperationException(
				"Method isRequestedSessionIdFromURL() not yet implemented.");
	}

	public boolean isRequestedSessionIdFromUrl() {
		throw new UnsupportedOperationException(
				"Method isRequestedSessionIdFromUrl() not yet implemented.");
	}

	public boolean isRequestedSessionIdValid() {
		throw new UnsupportedOperationException(
				"Method isRequestedSessionIdValid() not yet implemented.");
	}

	public boolean isSecure() {
		throw new UnsupportedOperationException(
				"Method isSecure() not yet implemented.");
	}

	public boolean isUserInRole(String role) {
		throw new UnsupportedOperationException(
				"Method isUserInRole() not yet implemented.");
	}

	public void removeAttribute(String name) {
		throw new UnsupportedOperationException(
				"Method removeAttribute() not yet implemented.");
	}

	public void setAttribute(String name, Object o) {
		throw new UnsupportedOperationException(
				"Method setAttribute() not yet implemented.");
	}

	/**
	 * Throws UnsupportedOperationException rather than the declared UnsupportedEncodingException,
	 * whatever name is given.
	 */
	public void setCharacterEncoding(String env)
			throws UnsupportedEncodingException {
		throw new UnsupportedOperationException(
				"Method setCharacterEncoding() not yet implemented.");
	}

	/**
	 * Replaces the stream behind every wrapper already returned by getInputStream.
	 */
	public void setInputStream(InputStream ins) {
		innerIS = ins;
	}

	/**
	 * Stores the reference, so headers later added to the same MimeHeaders object show up in
	 * header lookups.
	 */
	public void setMimeHeaders(MimeHeaders headers) {
		mHeaders = headers;
	}
}
