/*
 * An in-memory HttpServletResponse that a handler fills and a caller reads back afterwards. Body
 * bytes written through getOutputStream collect in a byte buffer, headers from addHeader and
 * setContentType collect in a MimeHeaders, and setStatus(int) stores the status. After the handler
 * returns, the caller reads these back with getMessageContent, getMimeHeaders and getStatus. Most
 * other servlet methods throw UnsupportedOperationException, so a handler that calls them fails
 * instead of being silently ignored.
 */
package org.beltavex.soap.server.transport.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MimeHeaders;

public class HttpServletResponseImpl implements HttpServletResponse {

    /**
     * Backs every stream returned by getOutputStream; all body writes accumulate here until
     * getMessageContent copies them out.
     */
    ByteArrayOutputStream innerOS;

    /**
     * Collects response headers; addHeader appends, so repeated names keep every value, while
     * setContentType replaces any earlier Content-Type.
     */
    private MimeHeaders mHeaders;
    /**
     * Stays 0 until setStatus(int) is called; StandAloneWebServer maps 500 and 400 to their own
     * lines and every other value, 0 included, to 200 OK.
     */
    private int mStatus = 0;

    public HttpServletResponseImpl() {
        this.mHeaders = new MimeHeaders();
        this.innerOS = new ByteArrayOutputStream();
    }

    public void addCookie(Cookie cookie) {
        throw new UnsupportedOperationException("Method addCookie() not yet implemented.");
    }

    public void addDateHeader(String name, long date) {
        throw new UnsupportedOperationException("Method addDateHeader() not yet implemented.");
    }

    public void addHeader(String name, String value) {
        // Appends without removing earlier values, so two calls for the same name keep both
        // entries, and each is written back as its own header line.
        this.mHeaders.addHeader(name, value);
    }

    public void addIntHeader(String name, int value) {
        throw new UnsupportedOperationException("Method addIntHeader() not yet implemented.");
    }

    public boolean containsHeader(String name) {
        throw new UnsupportedOperationException("Method containsHeader() not yet implemented.");
    }

    public String encodeRedirectURL(String url) {
        throw new UnsupportedOperationException("Method encodeRedirectURL() not yet implemented.");
    }

    public String encodeRedirectUrl(String url) {
        throw new UnsupportedOperationException("Method encodeRedirectUrl() not yet implemented.");
    }

    public String encodeURL(String url) {
        throw new UnsupportedOperationException("Method encodeURL() not yet implemented.");
    }

    public String encodeUrl(String url) {
        throw new UnsupportedOperationException("Method encodeUrl() not yet implemented.");
    }

    public void flushBuffer() throws IOException {
        throw new UnsupportedOperationException("Method flushBuffer() not yet implemented.");
    }

    public int getBufferSize() {
        throw new UnsupportedOperationException("Method getBufferSize() not yet implemented.");
    }

    public String getCharacterEncoding() {
        throw new UnsupportedOperationException("Method getCharacterEncoding() not yet implemented.");
    }

    public String getContentType() {
        // Returns an empty string whatever setContentType stored; the stored value is only
        // reachable through getMimeHeaders.
        return "";
    }

    public java.util.Locale getLocale() {
        throw new UnsupportedOperationException("Method getLocale() not yet implemented.");
    }

    public byte[] getMessageContent() {
        // Returns a copy of everything written so far; later writes don't change an array already
        // returned.
        return innerOS.toByteArray();
    }

    public MimeHeaders getMimeHeaders() {
        return this.mHeaders;
    }

    public ServletOutputStream getOutputStream() throws IOException {
        // Each call returns a new wrapper, but all wrappers share innerOS, so bytes written
        // through separate calls join in write order.
        return new ServletOutputStream() {
            public void close ()
                    throws IOException {
                // Closing a ByteArrayOutputStream has no effect, so bytes written after close
                // still accumulate and remain readable.
                innerOS.close();
            }

            public void flush ()
                    throws IOException {
                innerOS.flush();
            }

            public void write (int c)
                    throws IOException {
                // Only the single-byte write is overridden; the array forms inherited from
                // OutputStream pass each byte through here.
                innerOS.write(c);
            }
        };
    }

    public int getStatus() {
        return mStatus;
    }

    public PrintWriter getWriter() throws IOException {
        throw new UnsupportedOperationException("Method getWriter() not yet implemented.");
    }

    public boolean isCommitted() {
        throw new UnsupportedOperationException("Method isCommitted() not yet implemented.");
    }

    public void reset() {
        throw new UnsupportedOperationException("Method reset() not yet implemented.");
    }

    public void resetBuffer() {
        throw new UnsupportedOperationException("Method resetBuffer() not yet implemented.");
    }

    public void sendError(int sc) throws IOException {
        throw new UnsupportedOperationException("Method sendError() not yet implemented.");
    }

    public void sendError(int sc, String msg) throws IOException {
        throw new UnsupportedOperationException("Method sendError() not yet implemented.");
    }

    public void sendRedirect(String location) throws IOException {
        throw new UnsupportedOperationException("Method sendRedirect() not yet implemented.");
    }

    public void setBufferSize(int size) {
        throw new UnsupportedOperationException("Method setBufferSize() not yet implemented.");
    }

    public void setCharacterEncoding(String string) {
    }

    public void setContentLength(int len) {
        throw new UnsupportedOperationException("Method setContentLength() not yet implemented.");
    }

    public void setContentType(String type) {
        // Replaces any earlier Content-Type values, unlike addHeader, which keeps them.
        this.mHeaders.setHeader("Content-Type", type);
    }

    public void setDateHeader(String name, long date) {
        throw new UnsupportedOperationException("Method setDateHeader() not yet implemented.");
    }

    public void setHeader(String name, String value) {
        throw new UnsupportedOperationException("Method setHeader() not yet implemented.");
    }

    public void setIntHeader(String name, int value) {
        throw new UnsupportedOperationException("Method setIntHeader() not yet implemented.");
    }

    public void setLocale(java.util.Locale loc) {
        throw new UnsupportedOperationException("Method setLocale() not yet implemented.");
    }

    public void setStatus(int sc, String sm) {
        throw new UnsupportedOperationException("Method setStatus() not yet implemented.");
    }

    public void setStatus(int sc) {
        // Stored without a range check; getStatus returns exactly this value.
        mStatus = sc;
    }

}
