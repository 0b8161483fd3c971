/*
 * A minimal HTTP/1.0 server on a ServerSocket that passes SOAP traffic to SOAPEngine. The
 * constructor binds to localhost and calls start, which opens the socket and hands this object to
 * the thread pool. Each run accepts one connection, calls listen so the next connection can be
 * taken, then serves the request and closes the socket. A GET whose query is "wsdl" returns the
 * serialized WSDL for the path. For a POST, the headers and Content-Length body go into an
 * HttpServletRequestImpl, SOAPEngine.invoke runs on an HTTPTransportContext, and the collected
 * status, headers and body are written back. Any failure while handling becomes a 404 line.
 */
package org.beltavex.soap.server.transport.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;

import org.beltavex.soap.server.EmbededWSServer;
import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.util.Constants;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

public class StandAloneWebServer implements Runnable {

    /**
     * Null means all local addresses; the constructors set it to localhost, and a host that can't
     * be resolved leaves the previous value.
     */
    private InetAddress bindAddress;

    /**
     * Only read by start when the ServerSocket is created, so changing it later has no effect on
     * an open socket.
     */
    private int backlog = 50;

    /** Logging */
    private static Log log = LogFactory.getLog(StandAloneWebServer.class.getName());
    /**
     * The one-argument constructor always overwrites this before start runs.
     */
    private int port = 8084;

    private ServerSocket server = null;
    private ThreadPool threadPool = new ThreadPool();

    /**
     * Constructor
     */
    public StandAloneWebServer() throws Exception {
        // Delegates with port 8084, so this constructor also opens the socket immediately.
        this(8084);
    }

    /**
     * Constructor listening on the given port
     */
    public StandAloneWebServer(int port) throws Exception {
        setPort(port);
        // Must come before start, which passes bindAddress to the ServerSocket; constructing
        // therefore begins accepting at once and throws IOException if the port can't be opened.
        setBindAddress("localhost");
        start();
        log.info("Started webserver with address: " + getBindAddress() + " port: " + this.getPort());
    }

    /**
     * Return the backlog setting.
     */
    public int getBacklog() {
        return backlog;
    }

    /**
     * Return the bind address. NULL indicates all addresses.
     */
    public String getBindAddress() {
        String address = null;
        if (bindAddress != null) {
            address = bindAddress.getHostAddress();
        }

        return address;
    }

    /**
     * Read the headers from the HTTP request and return as a MimeHeaders
     * object.
     */
    protected MimeHeaders getMimeHeaders(InputStream in) throws IOException {

        MimeHeaders mimeHeaders = new MimeHeaders();

        // Called after read first line so here just do the remaining lines
        String line = readLine(in);
        // The loop ends at the first blank line; readLine returns an empty string at end of
        // stream, so a closed stream also ends it.
        while ((line != null) && (line.trim().length() > 0)) {
            log.trace("header line : " + line);

            // Parse the header name
            int start = line.indexOf((int) ':');
            // Lines with no colon, or with the colon first, are skipped without error.
            if (start > 0) {
                String headerName = line.substring(0, start).trim();

                // Get value and strip leading and trailing white-space
                String headerValue = line.substring(start + 1).trim();

                // A value ending in ';' continues on the next line: "Content-Type: text/xml;"
                // followed by " charset=UTF-8" becomes "text/xml;charset=UTF-8". A blank line
                // stops the join.
                while (headerValue.endsWith(";")) {
                    line = readLine(in);
                    if (line.trim().length() == 0) {
                        break;
                    }
                    headerValue += line.trim();
                }

                log.trace("headerName = [" + headerName + "]" + "   headerValue = [" + headerValue + "]");
                mimeHeaders.addHeader(headerName, headerValue);
            }

            // Get next line
            if (line.trim().length() > 0) {
                // If the join stopped on the blank terminator, line is blank here, so nothing more
                // is read and the loop exits without consuming body bytes.
                line = readLine(in);
            }
        }
        return mimeHeaders;
    }

    /**
     * Get the port we are listening on
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Start the workers
     */
    protected void listen() {
        // Called from start and again by run after each accepted connection, so a new accept can
        // begin while the current request is served.
        threadPool.run(this);
    }
    public static void main(String[] args)
            throws Exception {
        // As the servlet does, the engine root is the parent of the config file's folder.
        if (null == System.getProperty(Constants.PROPERTY_NAME_ROOT_PATH)) {
            System.setProperty(Constants.PROPERTY_NAME_ROOT_PATH, new File(ConfigManager.getInstance()
                    .getConfigFileName()).getAbsoluteFile().getParentFile().getParent());
        }
        // The port may be given as the first argument; it is opened before the engine starts, so
        // a port that can't be opened ends the program before any engine thread runs.
        int port = (0 < args.length) ? Integer.parseInt(args[0]) : 0;
        // With no argument the no-arg constructor applies port 8084.
        if (0 < args.length) {
            new StandAloneWebServer(port);
        } else {
            new StandAloneWebServer();
        }
        new EmbededWSServer().init();
    }

    /**
     * Read a line from the input stream. Returns a String.
     */
    public static String readLine(InputStream rawIn)
            throws IOException {

        // Reads one byte at a time and casts it to char, so multi-byte characters are not decoded.
        // The '\n' is dropped but a preceding '\r' stays in the result. At end of stream it
        // returns what was read, or "" if nothing was.
        StringBuffer sb = new StringBuffer();
        int c = rawIn.read();

        while ((c != -1) && (c != '\n')) {
            sb.append((char) c);
            c = rawIn.read();
        }

        return sb.toString();
    }

    /**
     * Pick up first connection and return thread back to pool if we
     * got a connection.
     */
    public void run() {

        // After stop, server is null and the worker returns without accepting.
        if (server == null) {
            return;
        }


        Socket socket = null;

        try {
            socket = server.accept();
        } catch (IOException e) {
            // Once stop has nulled server, accept fails on the closed socket; this check keeps
            // that shutdown from being logged as an error.
            if (server != null) {
                log.error("Failed to accept connection", e);
            }
            return;
        }

        // We got a connection so re-activate thread in pool
        listen();

        try {
            OutputStream out = socket.getOutputStream();

            try {
                InputStream in = socket.getInputStream();
                String line = readLine(in);
                log.trace("raw request=" + line);
                // For "POST /services/Echo HTTP/1.0", start is 4 and end is 19, so rawPath =
                // substring(6, 19) = "services/Echo", without the leading '/'. A line with no
                // spaces throws here and is answered as 404 below.
                int start = line.indexOf(' ');
                int end = line.indexOf(' ', start + 1);

                String method = line.substring(0, start);

                log.trace("REQUEST_TYPE = " + method);
                String rawPath = line.substring(start + 2, end);

                if (method.equals("GET")) {
                    int qmIndex = rawPath.indexOf('?');
                    // For "services/Echo?wsdl", qmIndex is 13 and the query is "wsdl", compared
                    // ignoring case; with no '?', qmIndex is -1 and the whole path becomes the
                    // query.
                    String queryString = rawPath.substring(qmIndex + 1);
                    if (queryString.equalsIgnoreCase("wsdl")) {
                        int separator = rawPath.indexOf((int) '/');
                        // Keeps the text from the first '/' up to '?', so "services/Echo?wsdl"
                        // gives "/Echo"; a path with no '/' throws and is answered as 404.
                        String filePath = rawPath.substring(separator, qmIndex);
                        log.trace("filePath = " + filePath);

                        // Every worker runs on this same object, so only one connection at a time
                        // generates and writes WSDL.
                        synchronized (this) {
                            SOAPEngine soapEngine = SOAPEngine.getInstance();
                            Definition definition = soapEngine.getWSDLDefination(filePath);
                            WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            wsdlWriter.writeWSDL(definition, bos);
                            byte[] bytes = bos.toByteArray();
                            out.write("HTTP/1.0 200 OK\r\n".getBytes());
                            out.write(("Content-Length: " + bytes.length + "\r\n").getBytes());
                            // This header has no CRLF; the "\r\n\r\n" that follows ends both the
                            // header and the header block.
                            out.write(("Content-Type: " + "text/xml;charset=UTF-8").getBytes());
                            out.write("\r\n\r\n".getBytes());
                            int offset = 0;
                            int bufSize = 32;
                            // Writes in 32-byte chunks: 70 bytes go out as 32, 32 and 6.
                            while (true) {

                                if (offset >= bytes.length) {
                                    break;
                                }
                                // Remaining data can be less than bufSize.
                                int len = bytes.length - offset;

                                // Send at most bufSize bytes at a time
                                len = (len > bufSize) ? bufSize : len;

                                // Send the data
                                out.write(bytes, offset, len);
                                offset += len;
                            }
                            out.flush();

                        }

                    }
                    // Every GET returns here, so a GET without ?wsdl gets no response before the
                    // socket is closed.
                    return;

                }
                if (method.equals("POST")) {
                    String httpVersion = line.substring(end + 1);
                    log.trace("HTTP_VERSION = " + httpVersion);
                    int separator = rawPath.indexOf((int) '/');
                    // Drops everything before the first '/', as in the GET branch: "services/Echo"
                    // becomes "/Echo".
                    String filePath = rawPath.substring(separator);

                    HttpServletRequestImpl req = new HttpServletRequestImpl();
                    MimeHeaders reqHeaders = getMimeHeaders(in);
                    req.setMimeHeaders(reqHeaders);

                    // Only the first Content-Length value is used; if it is missing, no body is
                    // read, and a non-numeric value throws and is answered as 404.
                    String[] cl = reqHeaders.getHeader("Content-Length");
                    int contentLength = 0;
                    if (cl != null && cl.length > 0) {
                        contentLength = Integer.parseInt(cl[0]);
                    }

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Stops at contentLength bytes or at end of stream, whichever comes first, so
                    // a short body is passed on as it is.
                    while (bos.size() < contentLength) {
                        int c = in.read();
                        if (c == -1) {
                            break;
                        }
                        bos.write(c);
                    }
                    req.setInputStream(new ByteArrayInputStream(bos.toByteArray()));
                    HttpServletResponseImpl res = new HttpServletResponseImpl();

                    HTTPTransportContext reqCtx = new HTTPTransportContext();
                    reqCtx.setHttpServletRequest(req);
                    reqCtx.setHttpServletResponse(res);
                    reqCtx.setRequestURL(filePath);

                    SOAPEngine soapEngine = SOAPEngine.getInstance();
                    // The engine fills res through its output stream, headers and status, which
                    // are read back below.
                    soapEngine.invoke(reqCtx);

                    byte[] resContent = res.getMessageContent();
                    MimeHeaders resHeaders = res.getMimeHeaders();

                    int resStatus = res.getStatus();
                    String httpCode = null;
                    // Only 500 and 400 keep their codes; any other status, including 0 when none
                    // was set, is sent as 200 OK.
                    if (resStatus == 500) {
                        httpCode = "500 Internal Server Error";
                    } else if (resStatus == 400) {
                        httpCode = "400 Bad Request";
                    } else {
                        httpCode = "200 OK";
                    }
                    log.trace("HTTP Response = " + httpCode);
                    try {
                        // Prepare headers for the response
                        out.write(("HTTP/1.0 " + httpCode + "\r\n").getBytes());
                        // Content-Length comes from the collected body size, then each collected
                        // header follows as "Name: value", with repeated names on separate lines.
                        out.write(("Content-Length: " + resContent.length + "\r\n").getBytes());
                        Iterator i = resHeaders.getAllHeaders();
                        while (i.hasNext()) {
                            MimeHeader header = (MimeHeader) i.next();
                            out.write(header.getName().getBytes());
                            out.write((byte) ':');
                            out.write((byte) ' ');
                            out.write(header.getValue().getBytes());
                            out.write("\r\n".getBytes());
                        }
                        // The blank line ends the header block before the body bytes.
                        out.write("\r\n".getBytes());
                        out.write(resContent);
                        out.flush();
                    } catch (IOException e) {
                        // Ignore
                    }


                }

            } catch (Throwable e) {
                // Any Throwable from parsing or handling, such as a malformed request line, a bad
                // Content-Length or an engine failure, is sent as status 404 with the exception
                // message as the reason phrase and no body.
                try {
                    log.trace("HTTP code=404 " + e.getMessage());
                    out.write(("HTTP/1.0 " + 404 + " " + e.getMessage() + "\r\n").
                            getBytes());
                    out.write("Content-Type: text/html\r\n\r\n".getBytes());
                    out.flush();
                } catch (IOException ex) {
                    // Ignore
                }
            }

        } catch (IOException ex) {
            // Only getOutputStream can reach this handler, since the inner try catches everything
            // after it.
            log.debug("error writing response: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Runs on every path after accept, including the early return after a GET.
            try {
                // Don't forget to close connection
                socket.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * Set the backlog of connections
     */
    public void setBacklog(int backlog) {
        // Zero or negative values become 50.
        if (backlog <= 0) {
            backlog = 50;
        }
        this.backlog = backlog;

    }

    /**
     * Set the bind address we will listen on. If this is not set (or is
     * NULL) then all addresses are listened to.
     */
    public void setBindAddress(String host) {
        try {
            if (host != null) {
                // Accepts host names or literal addresses; on failure the error is logged and
                // bindAddress keeps its previous value.
                bindAddress = InetAddress.getByName(host);
            }
        } catch (UnknownHostException e) {
            String msg = "Invalid host address specified: " + host;
            log.error(msg, e);
        }

    }

    /**
     * Set the port to listen to
     */
    public void setPort(int p) {
        this.port = p;
    }


    /**
     * Start the server.
     */
    public void start()
            throws IOException {
        try {
            // A port of 0 lets the system pick one, but getPort still reports 0.
            server = new ServerSocket(port, backlog, bindAddress);
            log.debug("Started server: " + server);
            // Start listener threads
            listen();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Stop the server
     */
    public void stop() {
        try {
            // Nulling server before closing lets run tell a deliberate shutdown from an accept
            // error; a second stop call finds null and its exception is swallowed.
            ServerSocket srv = server;
            server = null;
            srv.close();
        } catch (Exception e) {
        }
    }
}
