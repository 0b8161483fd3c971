/*
 * Checks the client SOAPConnection against an in-process HTTP server on a free localhost port. The
 * first test posts a request, has the endpoint parse it and answer with a body plus an attachment,
 * and checks both parts of the reply. The second has the endpoint answer with a fault and status
 * 400, and checks that call still parses the body and returns it as the reply. Each test stops its
 * server in a finally block.
 */
package org.beltavex.soap.message.transport;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ConnectionImplTest {

  @Test
  public void callPostsTheMessageAndParsesTheReply() throws Exception {
    // Port 0 lets the system pick a free port; the tests read it back from getAddress when
    // building the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // the endpoint parses the request and answers with its body text plus an attachment
    server.createContext("/soap", exchange -> {
      try {
        MimeHeaders reqHeaders = new MimeHeaders();
        // The request is parsed with its own Content-Type, which the parser needs to tell plain
        // XML from a multipart message.
        reqHeaders.addHeader("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
        SOAPMessage req = MessageFactory.newInstance().createMessage(reqHeaders, exchange.getRequestBody());
        String text = req.getSOAPBody().getElementsByTagNameNS("urn:m", "echo").item(0).getTextContent();

        SOAPMessage reply = MessageFactory.newInstance().createMessage();
        SOAPEnvelope env = reply.getSOAPPart().getEnvelope();
        reply.getSOAPBody().addChildElement(env.createName("echoResponse", "m", "urn:m")).addTextNode(text);
        reply.addAttachmentPart(reply.createAttachmentPart("from server", "text/plain"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        reply.writeTo(body);
        // With an attachment the message's own Content-Type carries the multipart boundary, so it
        // must be copied as is for the client to split the parts.
        exchange.getResponseHeaders().set("Content-Type", reply.getMimeHeaders().getHeader("Content-Type")[0]);
        // The length is the exact byte count of the written message.
        exchange.sendResponseHeaders(200, body.size());
        OutputStream out = exchange.getResponseBody();
        out.write(body.toByteArray());
        out.close();
      } catch (Exception e) {
        // Any failure in the handler answers 400 with no body (length -1), which makes the
        // client-side asserts fail.
        exchange.sendResponseHeaders(400, -1);
        exchange.close();
      }
    });
    server.start();
    try {
      SOAPMessage request = MessageFactory.newInstance().createMessage();
      SOAPEnvelope env = request.getSOAPPart().getEnvelope();
      request.getSOAPBody().addChildElement(env.createName("echo", "m", "urn:m")).addTextNode("ping");

      SOAPConnection con = SOAPConnectionFactory.newInstance().createConnection();
      SOAPMessage reply = con.call(request, "http://127.0.0.1:" + server.getAddress().getPort() + "/soap");
      con.close();

      SOAPElement ret = (SOAPElement) reply.getSOAPBody().getElementsByTagNameNS("urn:m", "echoResponse").item(0);
      assertEquals("ping", ret.getValue());
      // The reply has one attachment, the one the endpoint added.
      AttachmentPart att = (AttachmentPart) reply.getAttachments().next();
      assertEquals("text/plain", att.getContentType());
      assertEquals("from server", att.getContent());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void aClientFaultWithStatus400IsReadAsTheReply() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/soap", exchange -> {
      try {
        SOAPMessage fault = MessageFactory.newInstance().createMessage();
        fault.getSOAPBody().addFault().setFaultString("bad request");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        fault.writeTo(body);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // The fault body goes out with status 400, which call must still read as a SOAP reply
        // rather than treat as an error.
        exchange.sendResponseHeaders(400, body.size());
        exchange.getResponseBody().write(body.toByteArray());
      } catch (Exception e) {
        exchange.sendResponseHeaders(500, -1);
      }
      // The exchange is closed on both paths; the success path writes the body without closing the
      // stream itself.
      exchange.close();
    });
    server.start();
    try {
      SOAPConnection con = SOAPConnectionFactory.newInstance().createConnection();
      SOAPMessage reply = con.call(MessageFactory.newInstance().createMessage(),
          "http://127.0.0.1:" + server.getAddress().getPort() + "/soap");
      assertEquals("bad request", reply.getSOAPBody().getFault().getFaultString());
    } finally {
      server.stop(0);
    }
  }
}
